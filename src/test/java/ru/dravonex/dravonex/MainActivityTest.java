/*
 * Checks the start screen: the three catalogue buttons are shown and the news list fills from the
 * feed. A second test serves a feed built in the test and checks that an HTML description comes
 * out as text, that a date the list cannot show is left blank, and that tapping a row opens its
 * link. Both tests run the main looper until the news list has rows, because the feed reply is
 * delivered there.
 */
package ru.dravonex.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private HttpServer server;

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void launchShowsTheCatalogueButtonsAndTheNews() throws Exception {
    server = Screens.serveDataFile();
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    ListView news = (ListView) main.findViewById(R.id.fragment_news_list);
    Screens.waitUntil(() -> news.getChildCount() > 0);

    String shown = Screens.texts(main.getWindow().getDecorView());
    // Texts are read from top to bottom, so the button labels come before the date and title of
    // the first news row.
    assertTrue(shown, shown.contains("ГОСТ\nОК\nР, ПР, РД\n14.12.2026\nНовые стандарты декабря\n"));
    for (int button : new int[] {R.id.imageButton_gost, R.id.imageButton_ok, R.id.imageButton_rst}) {
      assertTrue(main.findViewById(button).isShown());
    }
  }

  @Test
  public void newsRowsShowDateTitleAndHtmlAsTextAndOpenTheirLink() throws Exception {
    // The data here has no okc or docs entries, only two news items. The first has a full pubDate
    // and the second has a date the row leaves blank.
    server = CatalogServer.start("{\"okc\":[],\"docs\":[],\"news\":["
        + "{\"title\":\"Первая\",\"link\":\"http://www.docs-catalog.example/n/1\","
        + "\"description\":\"<b>Жирный</b> &amp; простой\",\"date\":\"Mon, 14 Dec 2026 10:00:00 +0300\"},"
        + "{\"title\":\"Вторая\",\"link\":\"http://www.docs-catalog.example/n/2\",\"description\":\"Текст\","
        + "\"date\":\"вчера\"}]}");
    // Turned before the feed comes: the first screen's reply finds its list gone.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().recreate().get();
    ListView news = (ListView) main.findViewById(R.id.fragment_news_list);
    // Waits for more than one child, so that both rows have been laid out and not only the first.
    Screens.waitUntil(() -> news.getChildCount() > 1);

    // rows() leaves out the second row's blank date, because texts() skips TextViews with no text.
    // The bold tag and the &amp; entity come out as plain text.
    assertEquals("14.12.2026\nПервая\nЖирный & простой\nВторая\nТекст\n", Screens.rows(news));
    assertEquals("", ((TextView) news.getChildAt(1).findViewById(R.id.listitem_news_date)).getText().toString());
    // Tapping the first row starts an ACTION_VIEW intent carrying that row's link.
    news.performItemClick(news.getChildAt(0), 0, 0);
    Intent sent = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, sent.getAction());
    assertEquals("http://www.docs-catalog.example/n/1", sent.getDataString());
  }
}
