package ru.dravonex.dravonex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import ru.dravonex.dravonex.apimodels.CatalogListItem;
import stubs.CatalogServer;

/** What the tests and the start share: the stub server, waiting for its replies, the texts on a screen. */
final class Screens {
  private Screens() {}

  static HttpServer serveDataFile() throws IOException {
    return CatalogServer.start(Files.readString(Path.of("stubs/catalog.json")));
  }

  /** A data file with the given documents, made by {@link #doc}, and no classifier or news. */
  static HttpServer serveDocs(String... docs) throws IOException {
    return CatalogServer.start("{\"okc\":[],\"news\":[],\"docs\":[" + String.join(",", docs) + "]}");
  }

  static String doc(int id, int catalog, String title, boolean active, LocalDate date) {
    return String.format("{\"id\":%d,\"catalog\":%d,\"title\":\"%s\",\"description\":\"Описание %s\","
        + "\"status\":\"%s\",\"active\":%b,\"date\":\"%s\",\"okc\":\"01.040\"}",
        id, catalog, title, title, active ? "Действует" : "Отменен", active, date);
  }

  /** The intent that the start screen's button for this catalogue sends. */
  static Intent catalogue(int id, String title) {
    CatalogListItem item = new CatalogListItem();
    item.CATALOG_ID = id;
    item.CATALOG_TITLE = title;
    return new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("CatalogListItem", item);
  }

  /** Adds a fragment, with the arguments a caller gives it, to a bare activity. */
  static void host(Fragment fragment) {
    Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, fragment).commitNow();
  }

  /** Runs the main looper, where AQuery and the feed hand in their replies, until done or 10 s pass. */
  static void waitUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      Thread.sleep(20);
    }
    throw new AssertionError("no reply within 10 s");
  }

  /** Opens the catalogue's tab and waits until its list has come. */
  static MaterialListFragment tab(int catalogue, int position) throws InterruptedException {
    CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, catalogue(catalogue, "ГОСТ, ГОСТ Р"))
        .setup().get();
    waitUntil(() -> page(catalog, position) != null);
    return loaded((MaterialListFragment) page(catalog, position));
  }

  static MaterialListFragment loaded(MaterialListFragment list) throws InterruptedException {
    waitUntil(() -> list.getListAdapter() != null);
    return list;
  }

  /** The page at this position of a catalogue's ViewPager, as FragmentPagerAdapter tags it. */
  static Fragment page(CatalogActivity catalog, int position) {
    return catalog.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
  }

  /** The texts of every row of a list, footers too, as its adapter makes them. */
  static String rows(ListView list) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
    return out.toString();
  }

  /** The texts that a view shows, top to bottom, one a line; a list's with all its rows. */
  static String texts(View view) {
    StringBuilder out = new StringBuilder();
    if (view.getVisibility() != View.VISIBLE) return "";
    if (view instanceof ListView list) return rows(list);
    if (view instanceof TextView text && text.getText().toString().trim().length() > 0) {
      out.append(text.getText().toString().trim()).append('\n');
    } else if (view instanceof ViewGroup group) {
      for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
    }
    return out.toString();
  }
}
