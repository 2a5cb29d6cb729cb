// Stand-in for the simple_rss2_android library (served by no registry): only what NewsListFragment calls.
package at.theengine.android.simple_rss2_android;

import java.util.List;

public interface SimpleRss2ParserCallback {
	void onFeedParsed(List<RSSItem> items);

	void onError(Exception e);
}
