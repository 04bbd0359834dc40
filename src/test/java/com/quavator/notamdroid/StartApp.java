/*
 * Prints the text of every TextView shown on the started main screen, then in the latest alert
 * dialog if it is still open, depth first and one bracketed line each.
 */
package com.quavator.notamdroid;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app in Robolectric, its host here, and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        print(Robolectric.setupActivity(NotamDroidActivity.class).getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown needs the view and all its ancestors to be visible, so GONE views such as hidden
        // buttons are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
