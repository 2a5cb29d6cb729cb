/*
 * Tests the document list behind the first two tabs of a catalogue against data built with
 * Screens.doc. It covers the count header and the rows, the status icon for each catalogue, paging
 * with the load-more footer, the new-documents filter, preferences, search, and the toasts shown
 * for failed requests. Dates are set relative to TODAY, so the server's NEWDOCS window, counted
 * back from its own LocalDate.now(), keeps the same documents on any day. Each test starts its own
 * server on port 80, or none where a failure is the point, which is why stopServer checks for
 * null.
 */
package ru.dravonex.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dravonex.dravonex.Screens.doc;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ru.dravonex.dravonex.apimodels.MaterialListItem;

@RunWith(RobolectricTestRunner.class)
public class MaterialListFragmentTest {
  private static final LocalDate TODAY = LocalDate.now();
  private HttpServer server;

  @After
  public void stopServer() {
    if (server != null) server.stop(0);
  }

  /**
   * Builds the row's view straight from the adapter, so rows outside the screen can be checked
   * too. It returns the drawable resource id that Robolectric recorded for the status icon.
   */
  private static int icon(ListView list, int row) {
    ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.listitem_material_astatus_icon);
    return shadowOf(icon.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void allDocumentsShowCountTitleAndRows() throws Exception {
    // Two of the three documents are in catalogue 6, so the header says Найдено: 2 and "Р 3" from
    // catalogue 7 is left out. Newest first puts ГОСТ 1, one year old, before ГОСТ 2, two years
    // old.
    server = Screens.serveDocs(doc(1, 6, "ГОСТ 1", true, TODAY.minusYears(1)),
        doc(2, 6, "ГОСТ 2", false, TODAY.minusYears(2)), doc(3, 7, "Р 3", true, TODAY));
    MaterialListFragment all = Screens.tab(6, 0);

    assertEquals("ГОСТ, ГОСТ Р\nНайдено: 2\nГОСТ 1\nОписание ГОСТ 1\nДействует\nГОСТ 2\nОписание ГОСТ 2\nОтменен\n",
        Screens.texts(all.getView()));
    assertEquals(R.drawable.ic_gost_active, icon(all.getListView(), 0));
    assertEquals(R.drawable.ic_gost_omitted, icon(all.getListView(), 1));
  }

  @Test
  public void iconFollowsCatalogueAndStatus() throws Exception {
    // Rows come in pairs by catalogue: even i are active and odd i are cancelled. Ages of i days
    // keep the rows in index order when sorted newest first. Catalogue 99 is not one of the three
    // start buttons, and its rows get the book icons.
    int[] catalogues = {6, 6, 7, 7, 181483, 181483, 99, 99};
    int[] icons = {R.drawable.ic_gost_active, R.drawable.ic_gost_omitted, R.drawable.ic_rst_active,
        R.drawable.ic_rst_omitted, R.drawable.ic_ok_active, R.drawable.ic_ok_omitted, R.drawable.ic_book_green,
        R.drawable.ic_book_red};
    List<String> docs = new ArrayList<>();
    for (int i = 0; i < 8; i++) docs.add(doc(i, catalogues[i], "Д" + i, i % 2 == 0, TODAY.minusDays(i)));
    server = Screens.serveDocs(docs.toArray(new String[0]));
    // Without a catalogue the list asks for every one (ID=0).
    MaterialListFragment all = new MaterialListFragment();
    all.setArguments(new Bundle());
    Screens.host(all);
    Screens.loaded(all);

    // With no catalogue in the arguments, the header shows the generic title.
    assertEquals("Все документы", ((TextView) all.getView().findViewById(R.id.listTitleCatalog)).getText());
    for (int i = 0; i < 8; i++) assertEquals("row " + i, icons[i], icon(all.getListView(), i));
  }

  @Test
  public void loadMoreAppendsPagesUntilTheLast() throws Exception {
    List<String> docs = new ArrayList<>();
    // MaterialListOffset returns at most 100 items from OFFSET, so 250 documents come as pages of
    // 100, 100 and 50.
    for (int i = 0; i < 250; i++) docs.add(doc(i, 6, "ГОСТ " + i, true, TODAY.minusDays(i)));
    server = Screens.serveDocs(docs.toArray(new String[0]));
    MaterialListFragment all = Screens.tab(6, 0);
    ListView list = all.getListView();

    for (int page = 1; page <= 3; page++) {
      // expected is 100 after page 1, 200 after page 2 and 250 after page 3.
      int expected = Math.min(page * 100, 250);
      Screens.waitUntil(() -> all.getListAdapter().getCount() == expected);
      assertEquals("ГОСТ " + (expected - 1), ((MaterialListItem) all.getListAdapter().getItem(expected - 1)).MATERIAL_TITLE);
      if (page == 3) break;
      // While documents remain, the list has exactly one footer, the load-more button, at the
      // position just after the last loaded row.
      assertEquals(1, list.getFooterViewsCount());
      assertSame(all.btnLoadMore, list.getAdapter().getView(expected, null, list));
      if (page == 1) {
        // A page that fails gives the button back, and the next tap asks for the same page.
        server.stop(0);
        // With the server stopped, this request fails. While it runs, the footer row is the
        // spinner and takes no tap; once clistProgressBar is gone, the button is back in that row.
        all.btnLoadMore.performClick();
        assertFalse("the spinner row takes no tap", list.getAdapter().isEnabled(expected));
        Screens.waitUntil(() -> all.clistProgressBar.getVisibility() == View.GONE);
        assertSame(all.btnLoadMore, list.getAdapter().getView(expected, null, list));
        // A new server on the same port with the same data lets the next tap load page 2.
        server = Screens.serveDocs(docs.toArray(new String[0]));
      }
      all.btnLoadMore.performClick();
    }
    // After the last page the footer is removed and the adapter holds exactly the 250 rows.
    assertEquals(0, list.getFooterViewsCount());
    assertEquals(250, list.getAdapter().getCount());
  }

  @Test
  public void newDocumentsPreferencesAndSearchShapeTheList() throws Exception {
    // The ages are 5 days, 10 days and 4 months. Under the default window only the first two count
    // as new, and they come newest first.
    server = Screens.serveDocs(doc(1, 6, "Я новый", true, TODAY.minusDays(5)),
        doc(2, 6, "Ю новый отмененный", false, TODAY.minusDays(10)), doc(3, 6, "Ж старый", true, TODAY.minusMonths(4)));
    MaterialListFragment newDocs = Screens.tab(6, 1);
    assertTrue(Screens.texts(newDocs.getView()).contains("Найдено: 2\nНовые документы\n"));
    assertTrue(Screens.rows(newDocs.getListView()).startsWith("Я новый\n"));

    // Judging by the expected rows, these settings hide cancelled documents, sort by title and
    // widen the window to six months. The four-month-old "Ж старый" therefore appears and sorts
    // before "Я новый", and the cancelled "Ю новый отмененный" drops out.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_key_show_omitted", false).putString("sortByPref", "2").putString("newMonthsPref", "6")
        .commit();
    // The tab is opened again after the commit, and the new list shows the changed settings.
    newDocs = Screens.tab(6, 1);
    assertEquals("Ж старый\nОписание Ж старый\nДействует\nЯ новый\nОписание Я новый\nДействует\n",
        Screens.rows(newDocs.getListView()));

    // SEARCHOPTION 2 makes the server match titles only. Two titles contain "новый", but the
    // expected count of 1 leaves out the cancelled one, because the preference set above still
    // hides cancelled documents.
    Bundle search = Screens.catalogue(6, "ГОСТ, ГОСТ Р").getExtras();
    search.putString("SEARCH_QUERY", "новый");
    search.putInt("SEARCHOPTION", 2);
    MaterialListFragment found = new MaterialListFragment();
    found.setArguments(search);
    Screens.host(found);
    Screens.loaded(found);
    assertTrue(Screens.texts(found.getView()).contains("Найдено: 1\nРезультаты поиска: новый\n"));
    assertEquals("Я новый", ((MaterialListItem) found.getListAdapter().getItem(0)).MATERIAL_TITLE);
  }

  @Test
  public void failedRequestsShowTheirToast() throws Exception {
    // No server is started here, so every request fails. The first two toasts come from the two
    // list tabs, and both of their progress bars end up hidden.
    CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, Screens.catalogue(6, "ГОСТ")).setup().get();
    Screens.waitUntil(() -> ShadowToast.shownToastCount() == 2);
    assertEquals("Unexpected Error occured", ShadowToast.getTextOfLatestToast());
    View all = Screens.page(catalog, 0).getView();
    assertEquals(View.GONE, all.findViewById(R.id.listProgressBar).getVisibility());
    assertEquals(View.GONE, all.findViewById(R.id.listCountProgressBar).getVisibility());

    ((TabLayout) catalog.findViewById(R.id.tabs)).getTabAt(2).select();
    Screens.waitUntil(() -> ShadowToast.shownToastCount() == 3);
    assertEquals("Unexpected Error occured", ShadowToast.getTextOfLatestToast());

    // This server answers every path with status 500 and no body. A new CatalogActivity built
    // against it adds two more toasts, and the last one has the busy-server text.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    server.start();
    Robolectric.buildActivity(CatalogActivity.class, Screens.catalogue(6, "ГОСТ")).setup();
    Screens.waitUntil(() -> ShadowToast.shownToastCount() == 5);
    assertEquals("Server is busy or down. Try again!", ShadowToast.getTextOfLatestToast());
  }
}
