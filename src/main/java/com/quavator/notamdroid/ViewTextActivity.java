/*
 * Shows the NOTAM text for one airport code, either handed over through the static fields or
 * fetched from the server. onCreate picks the path. On the fetch path, fetchNotams runs on a
 * worker thread, saves any non-empty answer and posts the text back to the UI thread through
 * showText. addFavourite writes the shown code and a chosen name to two preference files under the
 * same numbered key.
 */
package com.quavator.notamdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class ViewTextActivity extends Activity {

	/** Set by the main screen: true shows NOTAM_STRING as it is, false fetches the NOTAMs for the extra "textData". */
	public static boolean LOADED_DATA = false;
	public static String NOTAM_STRING = "";
	String icao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_text);
        // On this path icao stays null, so the add-favourite button is hidden.
        if (LOADED_DATA) {
        	findViewById(R.id.add_favourite).setVisibility(View.GONE);
        	showText(NOTAM_STRING);
        } else {
        	icao = getIntent().getStringExtra("textData");
        	// Android forbids network access on the main thread, so the fetch runs on its own
        	// thread.
        	new Thread(new Runnable() {
        		public void run() {
        			fetchNotams();
        		}
        	}).start();
        }
    }

    /** Runs off the UI thread; keeps what it fetched for the main screen's saved NOTAMs. */
    private void fetchNotams() {
    	String text;
    	try {
    		URL url = new URL(getResources().getString(R.string.notam_server) + URLEncoder.encode(icao, "UTF-8"));
    		InputStream in = url.openStream();
    		// The \A delimiter matches only at the start of input, so next() returns the whole
    		// stream as one token; an empty stream gives no token, hence the empty string.
    		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
    		text = scanner.hasNext() ? scanner.next() : "";
    		in.close();
    		// A whitespace-only answer counts as no NOTAMs and is not saved, so earlier saved text
    		// stays.
    		if (text.trim().length() == 0) {
    			text = getResources().getString(R.string.nonotams, icao);
    		} else {
    			SharedPreferences.Editor editor = getSharedPreferences(NotamDroidActivity.SAVED_DATA, 0).edit();
    			editor.putString(NotamDroidActivity.SAVED_DATA, text);
    			editor.commit();
    		}
    	} catch (IOException e) {
    		// A bad URL or an encoding error is also an IOException and lands here.
    		Log.e(NotamDroidActivity.LOG_TAG, "NOTAM server not reached", e);
    		text = getResources().getString(R.string.connerror);
    	}
    	final String result = text;
    	runOnUiThread(new Runnable() {
    		public void run() {
    			showText(result);
    		}
    	});
    }

    private void showText(String text) {
    	((TextView) findViewById(R.id.notam_text)).setText(text);
    }

    /** Asks for a name and stores the code and name at the lowest free favourite slot. */
    public void addFavourite(View v) {
    	final EditText nameInput = new EditText(this);
    	nameInput.setText(icao);
    	new AlertDialog.Builder(this)
    			.setTitle(R.string.favname)
    			.setView(nameInput)
    			.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					SharedPreferences settings = getSharedPreferences(NotamDroidActivity.PREFS_VALUE, 0);
    					// Example: with searchString0 and searchString1 present, i becomes 2, and
    					// the name goes under name2 in the other file.
    					int i = 0;
    					while (settings.contains("searchString" + i)) i++;
    					settings.edit().putString("searchString" + i, icao).commit();
    					getSharedPreferences(NotamDroidActivity.PREFS_NAME, 0).edit()
    							.putString("name" + i, nameInput.getText().toString()).commit();

    					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.favadded), Toast.LENGTH_SHORT);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
    				}
    			})
    			.setNegativeButton(R.string.cancel, null)
    			.show();
    }
}
