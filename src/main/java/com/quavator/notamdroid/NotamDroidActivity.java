/*
 * Runs the main screen of an Android app: the user types a four-character ICAO code and the app
 * opens ViewTextActivity with it, or reopens previously saved text. Favourites live in two
 * SharedPreferences files that share an index i: PREFS_VALUE holds "searchString"+i and PREFS_NAME
 * holds "name"+i. listFavourites rebuilds the table from these files, and removeFavourite and
 * clearFavourites edit the files and then redraw the table. onCreate shows a one-time welcome
 * dialog, counts launches to show an upgrade prompt, loads an ad, and draws the UTC clock and
 * favourites only when a network is connected. Text reaches ViewTextActivity either as the
 * "textData" extra with LOADED_DATA false, or through the static NOTAM_STRING with LOADED_DATA
 * true.
 */
package com.quavator.notamdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NotamDroidActivity extends Activity {
	
	public static final String LOG_TAG="NotamDroid";
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * PREFS_NAME and PREFS_VALUE are used as SharedPreferences file names, not as keys; the
	 * per-favourite keys are built inside each file with an index suffix.
	 */
	public static final String PREFS_NAME = "fav_name";
    public static final String PREFS_VALUE = "fav_value";
    /** keys for user saved data in SharedPreferences */
	public static final String SAVED_DATA = "saved";
	public static final String OPEN_NUMBER = "open";
    /**
     * Both fields are overwritten on every pass of the listFavourites loop and end up holding the
     * last entry read; row clicks read the view tag instead, so each row keeps its own value.
     */
    public String favourite="";
    public String fav_name="";
    
    /**
     * Boolean key in the default SharedPreferences, separate from the launch counter kept in the
     * activity's own preferences.
     */
    final String welcomeScreenShownPref = "welcomeScreenShown";
    SharedPreferences mPrefs;
    /**
     * Day, abbreviated month, four-digit year and 24-hour time; displayUTCtime appends " UTC".
     */
    static final String DATEFORMAT = "dd MMM yyyy HH:mm";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Keeps the soft keyboard closed when the screen opens, even though the ICAO input field
        // is on it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        
        //checks first start and shows welcome message.
        displayWelcomeMessage();
        //every third start shows the upgrade prompt
        check3Time();
        
        //admob
        AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
        
	    //displays the list of favorites and clock on the screen only if we have the Internet Connection
	    if(checkInternetConnection())
	    {
	    	displayUTCtime();
			listFavourites();
	    }
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    	// The layout is inflated again here, so every view has to be found again and the new
    	// AdView needs its own request; redrawing the favourites picks up changes made while the
    	// activity was stopped.
    	setContentView(R.layout.main);
    	
    	if(checkInternetConnection())
	    {
    		displayUTCtime();
			listFavourites();
	    }
    	
    	//admob
        AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	    
	    // These two calls run whatever the connectivity result was; the calls inside the if above
	    // run only when connected.
	    displayUTCtime();
		listFavourites();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int menuItem = item.getItemId();
    	// Only the disclaimer item is handled; any other item skips the switch but still returns
    	// true, so the selection counts as consumed.
    	switch(menuItem){
    		case R.id.disclaimer:
    			AlertDialog alertDialog = new AlertDialog.Builder(NotamDroidActivity.this).create();
				alertDialog.setTitle("Disclaimer");
				alertDialog.setMessage(this.getResources().getString(R.string.disclaimer));
				alertDialog.setButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
    						dialog.cancel();
    				}
    			});
				alertDialog.show();
    			break;
    	}
        return true;
    }
    
    
    private void displayWelcomeMessage(){
    	
    	//displays the welcome message the first time the app is started
    	mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of false makes the dialog appear when the key has never been written, i.e.
		// on first run.
		Boolean welcomeScreenShown = mPrefs.getBoolean(welcomeScreenShownPref, false);
		
        if (!welcomeScreenShown) {
            String whatsNewTitle = getResources().getString(R.string.app_name);
            String whatsNewText = getResources().getString(R.string.welcome);

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(whatsNewTitle)
                    .setMessage(whatsNewText)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                        })
                    .show();

            // show() does not block, so the flag is saved as soon as the dialog appears, whether
            // or not the user closes it.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(welcomeScreenShownPref, true);
            editor.commit(); // Apply the edits!
        }
    }
    
    public void check3Time(){
    	
    	// getPreferences gives a file private to this activity, separate from the default
    	// preferences used for the welcome flag.
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    int number = settings.getInt("count", 0);

			// Counter cycle: a stored 0 becomes 1, 1 becomes 2, and at 2 the prompt is shown and
			// the counter reset to 0, so the prompt appears on every third start.
			if(number==2)
			{
			AlertDialog upgradeAlert = new AlertDialog.Builder(NotamDroidActivity.this).create();
			upgradeAlert.setTitle(this.getResources().getString(R.string.app_name));
			upgradeAlert.setMessage(this.getResources().getString(R.string.buynotam));
			upgradeAlert.setButton(AlertDialog.BUTTON_NEGATIVE ,this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
				}});
			upgradeAlert.setButton(AlertDialog.BUTTON_POSITIVE,"Upgrade", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.quavator.notamdroidpro"));
					startActivity(intent);
				}});
			upgradeAlert.show();
			
			SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("count", 0); 
		    editor.commit(); // Commit the edits!
			}
			else
			{
				SharedPreferences.Editor editor = settings.edit();
			    editor.putInt("count", ++number); 
			    editor.commit();
			}
    }
    
    public void goToNextActivity(View v)
    { 
 	EditText theInput = (EditText) findViewById(R.id.the_input);
	 	// Guards against a layout that has no input field.
	 	if (theInput != null) {
	 	String theText = theInput.getText().toString().trim();
	 		// The text is trimmed first, so surrounding spaces don't count toward the
	 		// four-character rule.
	 		if(validateInputIcao(theText)==true){
	 			
	 			Intent raw_intent = new Intent(this,ViewTextActivity.class); 
		 		raw_intent.putExtra("textData", theText);
				// The static flag is set before startActivity so ViewTextActivity sees that it
				// must fetch rather than show saved text.
				ViewTextActivity.LOADED_DATA =false;
			 	startActivity(raw_intent);
	 		}
	 	}	
    }
    
    private boolean validateInputIcao(String icao){
    	boolean result=false;
    	// Only the length is checked: "EGLL" or "1234" passes, "EGL" fails and shows the error
    	// dialog; no check on letters or case.
    	if(icao.length() != 4)
    	{
    		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        alert.setTitle(this.getResources().getString(R.string.validation_error));
		        alert.setMessage(this.getResources().getString(R.string.validation_message));
		        alert.setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		            // The empty handler still makes the negative button close the dialog.
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
		        });
		        alert.show();
		        result=false;
    	}
    	else result=true;
    	
    	
    	return result;
    }
    
    public void loadData(View v)
    {
    	String data_str="";
    	// Mode 0 is MODE_PRIVATE; if nothing was ever saved, the string "error" is handed on as
    	// the text.
    	SharedPreferences settings = getSharedPreferences(SAVED_DATA, 0);
		data_str = settings.getString(SAVED_DATA, "error");
	 	Intent raw_intent = new Intent(this,ViewTextActivity.class); 
	 	// Saved text travels through static fields instead of an Intent extra, so it must be set
	 	// before startActivity.
	 	ViewTextActivity.NOTAM_STRING = data_str;
		ViewTextActivity.LOADED_DATA =true;
	 	startActivity(raw_intent);
    }
    
    
    public void resetText(View v)
    { 
     	EditText theInput = (EditText) findViewById(R.id.the_input);
 	 	if (theInput != null) {	
 	 	 theInput.setText("");
 	 	}
    }
 	
     /**
      * i is the key suffix shared by both files; the entry is removed from each file and commit
      * writes synchronously, so the following listFavourites call no longer sees it.
      */
     public void removeFavourite(int i){
   	
     	SharedPreferences settings = getSharedPreferences(PREFS_VALUE, 0);
         SharedPreferences.Editor editor = settings.edit();
         editor.remove("searchString"+i);
         editor.commit();
         
         SharedPreferences settings_name = getSharedPreferences(PREFS_NAME, 0);
         SharedPreferences.Editor name_editor = settings_name.edit();
         name_editor.remove("name"+i);
         name_editor.commit();
         
         Context context = getApplicationContext();
         CharSequence text = this.getResources().getString(R.string.favremoved);
         int duration = Toast.LENGTH_SHORT;

         Toast toast = Toast.makeText(context, text, duration);
         toast.setGravity(Gravity.CENTER, 0, 0);
         toast.show();
         
         listFavourites();
     }
     
     /**
      * Empties both favourite files completely rather than removing individual keys.
      */
     public void clearFavourites(View v){
     	
      	SharedPreferences settings = getSharedPreferences(PREFS_VALUE, 0);
          SharedPreferences.Editor editor = settings.edit();
          editor.clear();
          editor.commit();
          
          SharedPreferences settings_name = getSharedPreferences(PREFS_NAME, 0);
          SharedPreferences.Editor name_editor = settings_name.edit();
          name_editor.clear();
          name_editor.commit();
          
          Context context = getApplicationContext();
          CharSequence text = this.getResources().getString(R.string.allfavremoved);
          int duration = Toast.LENGTH_SHORT;

          Toast toast = Toast.makeText(context, text, duration);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          
          listFavourites();
      }
     
     
     public void listFavourites(){
     	
     	int color = getResources().getColor(R.color.theme_color);
      	
     	SharedPreferences settings = getSharedPreferences(PREFS_VALUE, 0);
    	SharedPreferences settings_name = getSharedPreferences(PREFS_NAME, 0);
    
    	TableLayout tl = (TableLayout) findViewById(R.id.vafouriteTable);
    	// A NullPointerException here means the table isn't in the current layout; it is logged
    	// and the method continues.
    	try {
            tl.removeAllViews();
    	} catch (java.lang.NullPointerException e)
        {
          e.printStackTrace();
        }
    	
     	// fav_size is the number of entries in the value file, count is the number of rows drawn,
     	// and i walks the indices. Removals leave gaps, so i can pass missing indices. Example:
     	// keys searchString0 and searchString2 give fav_size 2; i=0 draws a row (count 1), i=1 is
     	// missing and skipped, i=2 draws a row (count 2), and the loop stops.
     	int i=0,fav_size = settings.getAll().size(), count=0;
     	
     	if(fav_size!=0){
    		//makes the list of favorite layout
        	TableRow intesta_fav = new TableRow(this);
        	 TextView favlist = new TextView(this);
        	 favlist.setTextColor(color);
        	 favlist.setText(this.getResources().getString(R.string.favlist));
             intesta_fav.addView(favlist);
             
             tl.addView(intesta_fav);
             
             LayoutInflater inflater = getLayoutInflater();
             
    	 do{
    		 
    		//load the fav message into strings
          	favourite = settings.getString("searchString"+i, "default");
          	
          	//load the fav NAME into strings
          	fav_name = settings_name.getString("name"+i, "default");
          	
         	// A missing key returns the fallback "default", which marks a gap in the indices;
         	// nothing is drawn for it and count stays the same.
         	if(favourite.equalsIgnoreCase("default"))
         	 {i++;	 
         	 }
         	else
         	{
         		// The row is inflated with attachToRoot false so it takes layout params from the
         		// table; it is added explicitly further down.
         		TableRow tr = (TableRow) inflater.inflate(R.layout.fav_row, tl, false);
				TextView fav = ((TextView) tr.findViewById(R.id.fav_text));
	
              	// Each row carries its own search string in its tag, since the favourite field
              	// changes on every loop pass.
              	fav.setTag(favourite);
            	fav.setText(fav_name);
            	fav.setClickable(true);
              	fav.setOnClickListener(new View.OnClickListener() {
     				  			  
     				  public void onClick(View v) {
     					  
     					  	final String theText = (String) v.getTag();		
     				  		Intent raw_intent = new Intent(NotamDroidActivity.this, ViewTextActivity.class); 
     				  		raw_intent.putExtra("textData", theText);
     				  		ViewTextActivity.LOADED_DATA = false;
     				  		startActivity(raw_intent);   
     				  }
     			});
            	
              	ImageButton remButton = ((ImageButton) tr.findViewById(R.id.rem_button));
	
              	//put the button in correspondance of the index of its favorite
		        remButton.setId(i);
		        remButton.setOnClickListener(new View.OnClickListener() {
				  
  				  public void onClick(View v) {
  					int id = v.getId();
  					removeFavourite(id);
  				  }
  				});
	
    			tl.addView(tr);
    			
    			//Line separator
    			View line = new View(this);
        		ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        		// The divider is 2 pixels high, with a black background and wrap-content width.
        		lineParams.height = 2;
        		line.setLayoutParams(lineParams);
        		line.setBackgroundColor(Color.BLACK);        		
        		tl.addView(line);
    			
    			i++;	 
    			count++; 
         	}
                   	
         	
    	
    	}
    	while(count<fav_size);
    	
    	//adds the clear button
    	LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.clearbutton, tl, false);
    	// The clear-button layout goes after all favourite rows and dividers.
    	tl.addView(ll);
    	

     	}	
     	else{ 
     		
        // With no favourites, the favourites area is hidden; a missing view is caught and logged.
        try {
     		//hides the favourite background
			View rem_view = findViewById(R.id.remove_favorite);
	    	rem_view.setVisibility(View.GONE);
        } catch (java.lang.NullPointerException e)
        {
          e.printStackTrace();
        }
     	
     	}
     }
     
     public void displayUTCtime() {
         SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
         // The time is always UTC, whatever the device's zone, and is formatted once per call
         // rather than updated live.
         sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
         String utcTime = sdf.format(new Date()) + " UTC";
         TextView timeView = (TextView) findViewById(R.id.dateView);
         if (utcTime != null) {
             timeView.setText(utcTime);
         }
     }
     
     private boolean checkInternetConnection() {
 	    ConnectivityManager cm =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
 	    
 	    // The null check comes first, so the later getActiveNetworkInfo calls are only made when a
 	    // network is active; the network must also be available and connected to count.
 	    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
 	        return true;
 	    } else {
 	        Log.e(LOG_TAG, "Internet Connection Not Present");
 	    	Context context = getApplicationContext();
 	        CharSequence text = this.getResources().getString(R.string.connerror);
 	        int duration = Toast.LENGTH_SHORT;

 	        Toast toast = Toast.makeText(context, text, duration);
 	        toast.setGravity(Gravity.CENTER, 0, 0);
 	        toast.show();
 	        return false;
 	    }
 	}
   
}
