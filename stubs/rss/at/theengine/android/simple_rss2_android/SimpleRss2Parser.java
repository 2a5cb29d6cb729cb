// Stand-in for the simple_rss2_android library (served by no registry): only what NewsListFragment calls.
package at.theengine.android.simple_rss2_android;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Fetches an RSS 2.0 feed off the main thread and hands its items to the callback on the main thread. */
public class SimpleRss2Parser {
	private final String url;
	private final SimpleRss2ParserCallback callback;

	public SimpleRss2Parser(String url, SimpleRss2ParserCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	public void parseAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<RSSItem> items = parse();
					main.post(new Runnable() {
						public void run() { callback.onFeedParsed(items); }
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() { callback.onError(e); }
					});
				}
			}
		}).start();
	}

	private List<RSSItem> parse() throws Exception {
		InputStream in = new URL(url).openStream();
		NodeList nodes;
		try {
			nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
		} finally {
			in.close();
		}
		List<RSSItem> items = new ArrayList<RSSItem>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			RSSItem item = new RSSItem();
			item.title = text(e, "title");
			item.link = text(e, "link");
			item.description = text(e, "description");
			item.date = text(e, "pubDate");
			items.add(item);
		}
		return items;
	}

	private static String text(Element item, String tag) {
		NodeList found = item.getElementsByTagName(tag);
		return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
	}
}
