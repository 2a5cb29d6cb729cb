package ru.dravonex.dravonex;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start. Serves stubs/catalog.json, launches the manifest's launcher activity
 * in Robolectric, waits for the news feed and prints what the screen shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    HttpServer server = Screens.serveDataFile();
    try {
      Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
      Activity screen = Robolectric.buildActivity(
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
      ListView news = screen.findViewById(R.id.fragment_news_list);
      Screens.waitUntil(() -> news.getChildCount() > 0);
      System.out.println("\n===== " + screen.getClass().getSimpleName() + " =====\n"
          + Screens.texts(screen.getWindow().getDecorView()) + "=====");
    } finally {
      server.stop(0);
    }
  }
}
