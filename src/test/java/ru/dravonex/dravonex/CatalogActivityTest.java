/*
 * Checks that each of the three start-screen buttons opens CatalogActivity for its own catalogue,
 * with the toolbar title, three tabs with text and icon, the right arguments on each page, and Up
 * closing it. MainActivity is set up once. Each pass of the loop clicks one button, takes the
 * intent that click started and builds a CatalogActivity from it, so every check runs on the
 * intent the button really sent. Pages are found through Screens.page by the tag that
 * FragmentPagerAdapter gives them.
 */
package ru.dravonex.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ru.dravonex.dravonex.apimodels.CatalogListItem;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
  /**
   * Set in the test and stopped after it, so port 80 is free again for the next test's server.
   */
  private HttpServer server;

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void eachStartButtonOpensItsCatalogueInThreeTabs() throws Exception {
    server = Screens.serveDataFile();
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    // The first three arrays are read by the same index b (button, catalogue id, toolbar title);
    // tabTitles is read by tab position and is the same for every catalogue.
    int[] buttons = {R.id.imageButton_gost, R.id.imageButton_ok, R.id.imageButton_rst};
    int[] ids = {6, 181483, 7};
    String[] titles = {"ГОСТ, ГОСТ Р", "Общероссийские классификаторы", "Р, ПР, РД"};
    String[] tabTitles = {"Все документы", "Новые документы", "По группам"};
    for (int b = 0; b < 3; b++) {
      main.findViewById(buttons[b]).performClick();
      // getNextStartedActivity takes the intent off Robolectric's queue, so each pass reads the
      // intent from its own click and not one left from the pass before.
      Intent sent = shadowOf(main).getNextStartedActivity();
      CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, sent).setup().get();
      // Runs what setup posted to the main looper before the checks read the tabs and pages.
      shadowOf(Looper.getMainLooper()).idle();

      assertEquals(titles[b], catalog.getSupportActionBar().getTitle());
      TabLayout tabs = (TabLayout) catalog.findViewById(R.id.tabs);
      assertEquals(3, tabs.getTabCount());
      for (int t = 0; t < 3; t++) {
        assertEquals(tabTitles[t], tabs.getTabAt(t).getText());
        assertNotNull(tabs.getTabAt(t).getIcon());
      }
      // Page 0 lists all documents: it carries the CatalogListItem from the intent and no NEWDOCS
      // key, while page 1 is the same list class with NEWDOCS set to true.
      Bundle all = Screens.page(catalog, 0).getArguments();
      assertEquals(ids[b], ((CatalogListItem) all.getSerializable("CatalogListItem")).CATALOG_ID);
      assertFalse(all.containsKey("NEWDOCS"));
      MaterialListFragment newDocs = (MaterialListFragment) Screens.page(catalog, 1);
      assertTrue(newDocs.getArguments().getBoolean("NEWDOCS"));

      // Selecting the third tab moves the pager to item 2, where the classifier page is a
      // ClassifFrameFragment; page 0 is still found afterwards by its tag.
      tabs.getTabAt(2).select();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(2, ((ViewPager) catalog.findViewById(R.id.pager)).getCurrentItem());
      assertTrue(Screens.page(catalog, 2) instanceof ClassifFrameFragment);
      assertTrue(Screens.page(catalog, 0) instanceof MaterialListFragment);

      // Up arrives as android.R.id.home in onOptionsItemSelected, which calls finish().
      shadowOf(catalog).clickMenuItem(android.R.id.home);
      assertTrue(catalog.isFinishing());
    }
  }
}
