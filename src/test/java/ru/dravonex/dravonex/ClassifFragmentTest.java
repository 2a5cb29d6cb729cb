/*
 * Walks the classifier tab of catalogue 6: the first level of the tree, a group's children, Back
 * to the level before, and a leaf group that opens its documents as a MaterialListFragment. A
 * second test checks that a search matching no group gives a toast. ClassifFrameFragment keeps
 * each level as the fragment in R.id.fragment_container of its child manager, so shown and level
 * both read that slot. shown runs the main looper until a new list with rows is in the slot.
 */
package ru.dravonex.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import com.androidquery.callback.AjaxCallback;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassifFragmentTest {
  private HttpServer server;

  @After
  public void stopServer() {
    server.stop(0);
  }

  /** Waits until the tab's container holds a loaded list other than the one before, and gives its texts. */
  private static String shown(ClassifFrameFragment frame, Fragment before) throws InterruptedException {
    Screens.waitUntil(() -> {
      Fragment level = frame.getChildFragmentManager().findFragmentById(R.id.fragment_container);
      // A list that has an adapter but no rows does not count, so the wait also covers the reply
      // that fills the list.
      return level != before && level instanceof ListFragment list && list.getListAdapter() != null
          && list.getListAdapter().getCount() > 0;
    });
    return Screens.texts(level(frame).getView());
  }

  private static ListFragment level(ClassifFrameFragment frame) {
    return (ListFragment) frame.getChildFragmentManager().findFragmentById(R.id.fragment_container);
  }

  @Test
  public void treeOpensChildrenGoesBackAndEndsInDocuments() throws Exception {
    server = Screens.serveDataFile();
    CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, Screens.catalogue(6, "ГОСТ, ГОСТ Р"))
        .setup().get();
    ((TabLayout) catalog.findViewById(R.id.tabs)).getTabAt(2).select();
    Screens.waitUntil(() -> Screens.page(catalog, 2) != null);
    ClassifFrameFragment frame = (ClassifFrameFragment) Screens.page(catalog, 2);

    // After the catalogue title, each top-level row gives its code line and then its name line,
    // for example "01" and then "Общие положения".
    String top = shown(frame, null);
    assertTrue(top, top.startsWith("ГОСТ, ГОСТ Р\n01\nОбщие положения"));
    assertTrue(top, top.contains("\n13\n") && top.contains("\n91\n"));
    ListFragment topLevel = level(frame);
    // Taps the first row, position 0, without passing a row view.
    topLevel.getListView().performItemClick(null, 0, 0);
    String children = shown(frame, topLevel);
    assertTrue(children, children.contains("Код ОКС/МКС: 01 - Общие положения"));
    assertTrue(children, children.endsWith("01.040\nСловари\n01.120\nСтандартизация. Общие правила\n"));

    // CatalogActivity.onBackPressed pops the child back stack of the visible page. The top level
    // therefore comes back as the same fragment instance, and the activity keeps running.
    catalog.onBackPressed();
    assertEquals(top, shown(frame, null));
    assertSame(topLevel, level(frame));
    assertFalse(catalog.isFinishing());

    topLevel.getListView().performItemClick(null, 0, 0);
    shown(frame, topLevel);
    ListFragment firstGroup = level(frame);
    // Back before a group's reply comes: its documents do not open once it is closed.
    firstGroup.getListView().performItemClick(null, 0, 0);
    // Runs any fragment transaction the tap committed, so that Back acts on the state the tap left
    // behind.
    frame.getChildFragmentManager().executePendingTransactions();
    catalog.onBackPressed();
    shown(frame, null);
    // Waits until AQuery has no request in flight, then idles the looper so the late reply is
    // delivered; the slot must still hold firstGroup.
    Screens.waitUntil(() -> AjaxCallback.getActiveCount() == 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(firstGroup, level(frame));
    firstGroup.getListView().performItemClick(null, 0, 0);
    // With time for the reply, the same row opens a MaterialListFragment. Its header shows the
    // group's code and name above the one document in that group.
    String documents = shown(frame, firstGroup);
    assertTrue(level(frame) instanceof MaterialListFragment);
    assertTrue(documents, documents.contains("Найдено: 1\nКод ОКС/МКС: 01.040 - Словари\nГОСТ 1.1-2026\n"));
  }

  @Test
  public void searchWithNoResultSaysNothingFound() throws Exception {
    server = Screens.serveDataFile();
    // The frame is hosted in a bare activity through Screens.host, with no CatalogActivity around
    // it. The search level goes into its container with commitNow, so it is in place before the
    // wait starts.
    ClassifFrameFragment frame = new ClassifFrameFragment();
    frame.setArguments(Screens.catalogue(6, "ГОСТ").getExtras());
    Screens.host(frame);
    ClassifFragment search = new ClassifFragment();
    Bundle query = Screens.catalogue(6, "ГОСТ").getExtras();
    query.putString("SEARCH_QUERY", "нет такой группы");
    search.setArguments(query);
    frame.getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, search).commitNow();

    // Given a SearchString, the server's OKCList returns every group whose code or name contains
    // it. This query matches none, so the reply is empty; the toast appears and the header still
    // shows the query.
    Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Ничего не найдено", ShadowToast.getTextOfLatestToast());
    assertTrue(Screens.texts(search.getView()).contains("Результаты поиска: нет такой группы"));
  }
}
