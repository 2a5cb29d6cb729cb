/*
 * Checks MaterialDetailsActivity. Opened from the first row of the all-documents tab of catalogue
 * 6, it shows each field as a title line followed by a value line, and Up finishes it. A document
 * id the server does not know gets a 404 reply and a toast.
 */
package ru.dravonex.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import ru.dravonex.dravonex.apimodels.MaterialListItem;

@RunWith(RobolectricTestRunner.class)
public class MaterialDetailsActivityTest {
  private HttpServer server;

  @After
  public void stopServer() {
    server.stop(0);
  }

  @Test
  public void tappedDocumentShowsItsFieldsAndUpCloses() throws Exception {
    server = Screens.serveDataFile();
    MaterialListFragment all = Screens.tab(6, 0);
    all.getListView().performItemClick(null, 0, 0);
    Intent sent = shadowOf(all.getActivity()).getNextStartedActivity();
    // The intent from the row tap must target MaterialDetailsActivity; the test then reuses it to
    // build that activity.
    assertEquals(MaterialDetailsActivity.class.getName(), sent.getComponent().getClassName());

    MaterialDetailsActivity details = Robolectric.buildActivity(MaterialDetailsActivity.class, sent).setup().get();
    // The server sends all five fields in one reply, with Код ОКС last, so seeing that title means
    // the whole list has arrived.
    Screens.waitUntil(() -> Screens.texts(details.getWindow().getDecorView()).contains("Код ОКС"));
    assertTrue(Screens.texts(details.getWindow().getDecorView()).contains("Обозначение\nГОСТ Р 12.3.047-2026\n"
        + "Наименование\nПожарная безопасность технологических процессов\nСтатус\nДействует\n"));
    shadowOf(details).clickMenuItem(android.R.id.home);
    assertTrue(details.isFinishing());
  }

  @Test
  public void unknownDocumentShowsResourceNotFound() throws Exception {
    server = Screens.serveDataFile();
    MaterialListItem unknown = new MaterialListItem();
    // MaterialValueList finds no document with this id and answers 404 with the JSON body null.
    unknown.MATERIAL_ID = 999;
    Robolectric.buildActivity(MaterialDetailsActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MaterialDetailsActivity.class).putExtra("MaterialListItem", unknown))
        .setup();
    Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("Resource not found!", ShadowToast.getTextOfLatestToast());
  }
}
