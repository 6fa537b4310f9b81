/*
 * Lets the user set up the salon search: a typed city/state/zip or the device location, plus a
 * radius in miles. All of these are stored in the fields of SalonSearchRoot.group rather than in
 * this activity. Both search buttons first let the gatekeeper block the action, then record the
 * choice, hide the soft keyboard and call launchSearchResults. That method starts SearchResults in
 * the host's local activity manager and pushes its view onto the host's history. The radius dialog
 * writes the chosen value back and relabels its button.
 */
package com.callarix.iBridalGown.salonsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;

public class SearchSettings extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchsettingsview);

        ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_SEARCH_SETTINGS);
        
        final EditText et = (EditText) findViewById(R.id.editCityStateZip);
        // Restores the last typed location from the host, so it survives this screen being
        // restarted by backAndInitSearchSettings.
        et.setText(SalonSearchRoot.group.locString);
        
        Button btnSearchRadius = (Button) findViewById(R.id.btnSearchRadius);
        btnSearchRadius.setTypeface(((MyApplication)getApplication()).getTypeface("Book"));
        btnSearchRadius.setText(radiusLabel(SalonSearchRoot.group.searchRadius));
        btnSearchRadius.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showSearchRadiusChoices();
        	}
        });
        
        Button btnUseLocation = (Button) findViewById(R.id.btnUseLocation);
        btnUseLocation.setTypeface(((MyApplication)getApplication()).getTypeface("Book"));
        btnUseLocation.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
    			if (((MyApplication) getApplication()).getGatekeeper().shouldInterveneAction()) { 
        			((MyApplication) getApplication()).getGatekeeper().launchInterventionDialog(SalonSearchRoot.group);
        			return;
        		}
    			
        		((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.SEARCH_SETTINGS_TAP_USE_LOCATION);
        		// Only the flag changes; locString keeps its old value, and SearchResults checks
        		// useMyLocation before reading it.
        		SalonSearchRoot.group.useMyLocation = true;
        		final EditText et = (EditText) findViewById(R.id.editCityStateZip);
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        		launchSearchResults();
        	}
        });
        
        Button btnGo = (Button) findViewById(R.id.btnGo);
        btnGo.setTypeface(((MyApplication)getApplication()).getTypeface("Book"));
        btnGo.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (((MyApplication) getApplication()).getGatekeeper().shouldInterveneAction()) { 
        			((MyApplication) getApplication()).getGatekeeper().launchInterventionDialog(SalonSearchRoot.group);
        			return;
        		}
        		
        		final EditText et = (EditText) findViewById(R.id.editCityStateZip);
        		// The text is stored as typed, even when empty; SearchResults then shows an error
        		// instead of searching.
        		SalonSearchRoot.group.locString = et.getText().toString();
        		((MyApplication)getApplication()).getAnalytics().trackSearchSettingsLocationEntered(SalonSearchRoot.group.locString);
        		SalonSearchRoot.group.useMyLocation = false;
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        		launchSearchResults();
        	}
        });
    }
    
    public void launchSearchResults()
    {
    	Intent theIntent = new Intent(getApplicationContext(),SearchResults.class);
    	// Starting under the fixed id "SearchResults" with CLEAR_TOP gives a fresh SearchResults
    	// for each search, so its onCreate runs the search again.
    	theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	View v = SalonSearchRoot.group.getLocalActivityManager().startActivity("SearchResults", theIntent).getDecorView();
	    SalonSearchRoot.group.pushView(v);
    }
    
    public void showSearchRadiusChoices() {
    	final CharSequence[] items = {"1", "3", "5", "10", "15", "20", "25"};
		AlertDialog.Builder builder = new AlertDialog.Builder(SalonSearchRoot.group);
		builder.setTitle("Search Radius...");
		
		// -1 preselects no item when the current radius is not one of the listed values.
		int selectedItem = -1;
		switch (SalonSearchRoot.group.searchRadius) {
		case 1:
			selectedItem = 0;
			break;
		case 3:
			selectedItem = 1;
			break;
		case 5:
			selectedItem = 2;
			break;
		case 10:
			selectedItem = 3;
			break;
		case 15:
			selectedItem = 4;
			break;
		case 20:
			selectedItem = 5;
			break;
		case 25:
			selectedItem = 6;
			break;
		default:
			break;
		}
		
		// Picking an item parses its label: for example, index 3 is "10", which sets the radius to
		// 10 and the label to "10 miles >". The dialog then closes.
		builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	SalonSearchRoot.group.searchRadius = Integer.parseInt(items[item].toString());
		    	Button b = (Button) findViewById(R.id.btnSearchRadius);
		    	b.setText(radiusLabel(SalonSearchRoot.group.searchRadius));
		        dialog.cancel();
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
    }

    /**
     * The radius button's label: "1 mile >" for one mile, e.g. "10 miles >" for more.
     */
    private static String radiusLabel(int miles) {
    	return miles + " mile" + (miles == 1 ? "" : "s") + " >";
    }
}
