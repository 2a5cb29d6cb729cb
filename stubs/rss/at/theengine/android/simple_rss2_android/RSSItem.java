// Stand-in for the simple_rss2_android library (served by no registry): only what NewsListFragment calls.
package at.theengine.android.simple_rss2_android;

/** One RSS 2.0 item; getDate() is the pubDate text as the feed gives it. */
public class RSSItem {
	String title = "", link = "", description = "", date = "";

	public String getTitle() { return title; }

	public String getLink() { return link; }

	public String getDescription() { return description; }

	public String getDate() { return date; }
}
