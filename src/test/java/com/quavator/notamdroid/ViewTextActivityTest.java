/*
 * End-to-end tests of the viewer against a local NOTAM server that is started before each test and
 * stopped after it. search builds a fresh main screen, types a code and clicks Search; open then
 * starts ViewTextActivity with the intent that main screen sent, so the extras match a real
 * search. Because the fetch runs on a real thread, shown polls the text view until it fills.
 */
package com.quavator.notamdroid;

import static com.quavator.notamdroid.NotamDroidActivityTest.click;
import static com.quavator.notamdroid.NotamDroidActivityTest.next;
import static com.quavator.notamdroid.NotamDroidActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import notamserver.NotamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewTextActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ActivityController<NotamDroidActivity> mainScreen;

    @Before
    public void startServer() throws Exception {
        // The port comes from the same notam_server URL the activity fetches from, so its requests
        // reach this server.
        server = NotamServer.start(Uri.parse(app.getString(R.string.notam_server)).getPort(), "stubs/notamserver/notams.txt");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private ViewTextActivity open() {
        // Consumes the main screen's next started intent, which must target ViewTextActivity.
        return Robolectric.buildActivity(ViewTextActivity.class, next(mainScreen.get())).setup().get();
    }

    private ViewTextActivity search(String code) {
        mainScreen = Robolectric.buildActivity(NotamDroidActivity.class).setup();
        ((EditText) mainScreen.get().findViewById(R.id.the_input)).setText(code);
        click(mainScreen.get(), "Search");
        return open();
    }

    private static String shown(ViewTextActivity viewer) throws InterruptedException {
        TextView text = viewer.findViewById(R.id.notam_text);
        // Polls up to 200 times at 25 ms, about 5 s in all; idling the main looper runs the posted
        // showText. A timeout returns the empty text.
        for (int i = 0; i < 200 && text.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text.getText().toString();
    }

    @Test
    public void searchShowsThatAirportsNotamsAndSavedShowsThemAgain() throws Exception {
        String notams = shown(search("EGLL"));
        assertTrue(notams, notams.contains("A) EGLL") && notams.contains("TWY B BTN"));
        // The server answers only with NOTAMs whose A) location is the requested code.
        assertFalse(notams, notams.contains("LFPG"));

        // This works because the fetch saved the text under SAVED_DATA.
        click(mainScreen.get(), "Saved NOTAMs");
        assertEquals(notams, shown(open()));
    }

    @Test
    public void unknownCodeNamesItAndDownServerGivesConnectionError() throws Exception {
        // An empty answer for the code becomes the nonotams message naming it.
        assertEquals(app.getString(R.string.nonotams, "KJFK"), shown(search("KJFK")));
        // With the server stopped, the fetch cannot connect, so the viewer shows connerror.
        server.stop(0);
        assertEquals(app.getString(R.string.connerror), shown(search("EGLL")));
    }

    @Test
    public void addedFavouriteShowsOnMainScreenAndOpensItsCode() throws Exception {
        ViewTextActivity viewer = search("LFPG");
        shown(viewer);
        viewer.findViewById(R.id.add_favourite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's only view is the name field, prefilled with the code.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("LFPG", name.getText().toString());
        name.setText("Paris");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's click arrives as a main-looper message, so idling runs the save
        // and the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.favadded), ShadowToast.getTextOfLatestToast());

        // Cycling the main screen through restart redraws its favourite table with the new entry.
        mainScreen.pause().stop().restart().resume();
        assertEquals("Paris", ((TextView) row(mainScreen.get(), "LFPG").getChildAt(0)).getText().toString());
        row(mainScreen.get(), "LFPG").getChildAt(0).performClick();
        assertEquals("LFPG", next(mainScreen.get()).getStringExtra("textData"));
    }
}
