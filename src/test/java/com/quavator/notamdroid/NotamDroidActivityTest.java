/*
 * Robolectric tests that drive the main screen through its views and check the dialogs, toasts and
 * intents it produces and the static fields it sets on ViewTextActivity. Favourites are planted by
 * writing the same two preference files and numbered keys that ViewTextActivity.addFavourite uses,
 * then read back from the table rows. The static helpers are shared with ViewTextActivityTest.
 */
package com.quavator.notamdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotamDroidActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds views whose text contains the label, ignoring case, and clicks the first in tree
     * order; no match throws IndexOutOfBoundsException.
     */
    static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Only rows holding a fav_text view count, so the result is the favourite names in row order.
     */
    static List<String> favouriteNames(Activity activity) {
        TableLayout table = activity.findViewById(R.id.vafouriteTable);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView fav = table.getChildAt(i).findViewById(R.id.fav_text);
            if (fav != null) names.add(fav.getText().toString());
        }
        return names;
    }

    /**
     * Each favourite row holds a view tagged with its code, and its parent is the row; the tests
     * click child 0 to open the code and child 1 to remove it.
     */
    static TableRow row(Activity activity, String name) {
        return (TableRow) activity.findViewById(R.id.vafouriteTable).findViewWithTag(name).getParent();
    }

    /**
     * Null when no alert dialog was shown since the last reset.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * activity; a null intent fails here with a NullPointerException.
     */
    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewTextActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Mirrors addFavourite: the code and the name share index i across two files.
     */
    private void putFavourite(int i, String code, String name) {
        app.getSharedPreferences(NotamDroidActivity.PREFS_VALUE, 0).edit().putString("searchString" + i, code).commit();
        app.getSharedPreferences(NotamDroidActivity.PREFS_NAME, 0).edit().putString("name" + i, name).commit();
    }

    @Test
    public void startShowsUtcClockAndAdAndHidesEmptyFavourites() throws Exception {
        // A +5:30 default zone makes a clock drawn in local time miss the two-minute (120000 ms)
        // window; the default zone is JVM-wide, so finally restores it.
        TimeZone local = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
            String clock = ((TextView) activity.findViewById(R.id.dateView)).getText().toString();
            // Parses the shown clock as UTC with a literal UTC suffix, so a clock in another
            // format throws ParseException.
            SimpleDateFormat utc = new SimpleDateFormat(NotamDroidActivity.DATEFORMAT + " 'UTC'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertTrue(clock, Math.abs(new Date().getTime() - utc.parse(clock).getTime()) < 120000);
            assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.remove_favorite).getVisibility());
        } finally {
            TimeZone.setDefault(local);
        }
    }

    @Test
    public void welcomeShowsOnFirstStartOnly() {
        Robolectric.setupActivity(NotamDroidActivity.class);
        assertEquals(app.getString(R.string.welcome), dialogMessage());
        // Clearing the latest dialog lets null prove that the second start showed none.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(NotamDroidActivity.class);
        assertNull(dialogMessage());
    }

    @Test
    public void menuShowsDisclaimer() {
        NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.disclaimer));
        assertEquals(app.getString(R.string.disclaimer), dialogMessage());
    }

    @Test
    public void searchOpensViewerOnlyForFourCharacterCode() {
        NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
        EditText input = activity.findViewById(R.id.the_input);
        input.setText("EGL");
        click(activity, "Search");
        assertEquals(app.getString(R.string.validation_message), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The spaces show that the code is trimmed before the length check and before it goes into
        // the extra.
        input.setText(" EGLL ");
        click(activity, "Search");
        assertEquals("EGLL", next(activity).getStringExtra("textData"));
        // A search passes the code by extra and leaves LOADED_DATA false, so the viewer fetches.
        assertFalse(ViewTextActivity.LOADED_DATA);
    }

    @Test
    public void resetEmptiesCode() {
        NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
        EditText input = activity.findViewById(R.id.the_input);
        input.setText("EGLL");
        click(activity, "Reset");
        assertEquals("", input.getText().toString());
    }

    @Test
    public void savedNotamsWithNothingSavedPassError() {
        NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
        click(activity, "Saved NOTAMs");
        next(activity);
        assertTrue(ViewTextActivity.LOADED_DATA);
        // With nothing saved, the viewer gets the literal text error.
        assertEquals("error", ViewTextActivity.NOTAM_STRING);
    }

    @Test
    public void favouritesOpenRemoveOneAndClearAll() {
        putFavourite(0, "EGLL", "Heathrow");
        putFavourite(1, "LFPG", "Paris");
        putFavourite(2, "EDDF", "Frankfurt");
        NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
        assertEquals(Arrays.asList("Heathrow", "Paris", "Frankfurt"), favouriteNames(activity));

        row(activity, "EDDF").getChildAt(0).performClick();
        assertEquals("EDDF", next(activity).getStringExtra("textData"));

        row(activity, "LFPG").getChildAt(1).performClick();
        assertEquals(app.getString(R.string.favremoved), ShadowToast.getTextOfLatestToast());
        // Removing the middle row keeps the order of the rest.
        assertEquals(Arrays.asList("Heathrow", "Frankfurt"), favouriteNames(activity));

        click(activity, "Clear favourites");
        assertEquals(app.getString(R.string.allfavremoved), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favouriteNames(activity).size());
        // Clearing all favourites also hides the remove control again, as on an empty start.
        assertEquals(View.GONE, activity.findViewById(R.id.remove_favorite).getVisibility());
    }

    @Test
    public void noConnectionShowsErrorAndDrawsNoClockOrFavourites() {
        putFavourite(0, "EGLL", "Heathrow");
        ActivityController<NotamDroidActivity> controller = Robolectric.buildActivity(NotamDroidActivity.class);
        // Set before setup, so the network check during creation already sees no connection.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NotamDroidActivity activity = controller.setup().get();
        assertEquals(app.getString(R.string.connerror), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.dateView)).getText().toString());
        assertEquals(0, favouriteNames(activity).size());
    }

    @Test
    public void restartRedrawsClockFavouritesAndAd() {
        ActivityController<NotamDroidActivity> controller = Robolectric.buildActivity(NotamDroidActivity.class).setup();
        // Written after the first setup, so it only shows if the restart path redraws the table.
        putFavourite(0, "EGLL", "Heathrow");
        NotamDroidActivity activity = controller.pause().stop().restart().resume().get();
        assertEquals(Arrays.asList("Heathrow"), favouriteNames(activity));
        assertNotEquals("", ((TextView) activity.findViewById(R.id.dateView)).getText().toString());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void everyThirdStartShowsUpgradePrompt() {
        Robolectric.setupActivity(NotamDroidActivity.class);
        // The first start shows the welcome dialog, so this only rules out the upgrade prompt.
        assertNotEquals(app.getString(R.string.buynotam), dialogMessage());
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(NotamDroidActivity.class);
        // The second start shows no dialog at all, so the prompt first appears on the third start.
        assertNull(dialogMessage());
        NotamDroidActivity activity = Robolectric.setupActivity(NotamDroidActivity.class);
        assertEquals(app.getString(R.string.buynotam), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button's click is delivered as a main-looper message, so the looper is idled
        // before looking for the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.quavator.notamdroidpro",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
