/*
 * Shows salon search results for the settings held in SalonSearchRoot.group. With the device
 * location, onCreate checks for an enabled provider and goes through checkLocAndSearch, which uses
 * a fix no older than five minutes or waits for one in onLocationChanged; otherwise the typed
 * location string is used directly. Either way a YelpSearchTask is posted 1000 ms later and runs
 * yelpSearch on a new thread. Its JSON result is turned into Salon objects and bound to the list
 * by SalonAdapter on the UI thread. Progress dialogs are shown while waiting, and showError
 * removes both before its alert.
 */
package com.callarix.iBridalGown.salonsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.admob.AdMobHelper;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.imagedownloader.ImageDownloader;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;
import com.callarix.iBridalGown.structs.MyLocation;
import com.callarix.iBridalGown.structs.Salon;
import com.callarix.iBridalGown.yelp.Yelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends Activity implements LocationListener {
	private LocationManager mLm = null;
	private Location mLoc = null;
	/**
	 * LOCATING_DIALOG_KEY is the wait for a location fix; YELP_DIALOG_KEY is the wait for
	 * Yelp.
	 */
	private static final int LOCATING_DIALOG_KEY = 0;
	private static final int YELP_DIALOG_KEY = 1;
	/**
	 * Largest accepted fix accuracy in meters, the unit Location.getAccuracy reports;
	 * onLocationChanged ignores fixes whose accuracy is larger or absent.
	 */
	private static final long ACCURACY_THRESHOLD = 500;
	/**
	 * Filled by displayResultsList in result order; the item click handler uses the list position
	 * as an index into it.
	 */
	private ArrayList<Salon> mSalons;
	private ImageDownloader imageDownloader = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salonsearchresults);
        
        ((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.LOAD_SEARCH_RESULTS);
        imageDownloader = new ImageDownloader();
        
        mLm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	
        // Stays true for a typed location; with use-my-location it stays true only if an enabled
        // provider meeting coarse accuracy exists.
        boolean shouldSearch = true;
        if (SalonSearchRoot.group.useMyLocation) {
        	Criteria locCriteria = new Criteria();
        	locCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        	// With enabledOnly true, getBestProvider returns only an enabled provider, or null
        	// when none qualifies.
        	String provider = mLm.getBestProvider(locCriteria, true);
            shouldSearch = provider != null && mLm.isProviderEnabled(provider);	
            if (! shouldSearch) {
            	((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.SEARCH_RESULTS_GPS_FAILURE);	
            	showError("Location Services Disabled", "Please enable location services in order to use this feature.");
            }
        }
        
        if (shouldSearch) {
    		// The last GPS fix is preferred and the network provider's is the fallback; both may
    		// be null, in which case checkLocAndSearch waits for updates.
    		mLoc = mLm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		
    		if (mLoc == null) {
    			mLoc = mLm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    		}
    
		    Button btnBack = (Button) findViewById(R.id.btnBackToSettings);
		    btnBack.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		SalonSearchRoot.group.backAndInitSearchSettings();
		    	}
		    });
		    
		    if (SalonSearchRoot.group.useMyLocation)
		    	checkLocAndSearch();
		    else
		    {
		    	// An empty typed location shows an error instead of starting a search.
		    	if (!SalonSearchRoot.group.locString.equals("")) {
			    	showDialog(YELP_DIALOG_KEY);
		    		Handler serviceHandler = new Handler();
		        	YelpSearchTask st = new YelpSearchTask();
					// The search starts on this thread's looper 1000 ms later, after the progress
					// dialog has been shown, and runs on a thread of its own.
					serviceHandler.postDelayed(st, 1000);	
		    	}
		    	else {	
		    		showError("Network Trouble", "Error contacting Yelp. Please try again later.");
		    	}
		    }
        }
    }
    
    private void checkLocAndSearch() {
    	boolean searched = false;
    	// A cached fix counts only if taken within 1000*60*5 = 300000 ms of now. For example, a
    	// fix 6 minutes old fails this check, so the code falls through to requesting updates.
    	if ((mLoc != null) && (System.currentTimeMillis() - mLoc.getTime() <= 1000 * 60 * 5)) {
    		((MyApplication)getApplication()).getAnalytics().track(AnalyticsHelper.Identifier.SEARCH_RESULTS_GPS_SUCCESS);
    		((MyApplication)getApplication()).setLocation(mLoc);
    		
    		if (!((MyApplication)getApplication()).getGatekeeper().isPaid())
    	    	AdMobHelper.refreshAd(this, "Main");
    		
    		// Closes the locating dialog when this path is reached from onLocationChanged; when
    		// nothing was shown it has no visible effect.
    		removeDialog(LOCATING_DIALOG_KEY);
    		
    		showDialog(YELP_DIALOG_KEY);
    		Handler serviceHandler = new Handler();
        	YelpSearchTask st = new YelpSearchTask();
			serviceHandler.postDelayed(st, 1000);
    		
			searched = true;
    	}
    	
    	// No usable fix yet, so the wait dialog is shown and updates are requested;
    	// onLocationChanged comes back here once an accurate fix arrives.
    	if (!searched) { 
    		showDialog(LOCATING_DIALOG_KEY);
    		getLocation();
    	}
    }
    
    private void getLocation() 
    {
    	Criteria fineCriteria = new Criteria();
    	fineCriteria.setAccuracy(Criteria.ACCURACY_FINE);
    	
    	Criteria coarseCriteria = new Criteria();
    	coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
    	
    	// This activity is the listener, with a minimum interval of 50 ms and no minimum distance,
    	// so fixes arrive at onLocationChanged as often as the provider delivers them.
    	mLm.requestLocationUpdates(mLm.getBestProvider(coarseCriteria, true), 50, 0, this);
    }
    
    /**
     * Runs off the UI thread. Any exception from the Yelp call ends in the error dialog; the results
     * or the error are shown on the UI thread, and the Yelp dialog is removed on both paths.
     */
    private void yelpSearch() {
    	try {
    		Yelp yelp = new Yelp();
    		JSONArray salons = new JSONArray();
    		// mLoc is non-null here, because checkLocAndSearch only starts the search after
    		// checking it.
    		if (SalonSearchRoot.group.useMyLocation) {
    			salons = yelp.search(mLoc.getLatitude(), mLoc.getLongitude(), SalonSearchRoot.group.searchRadius);
	    	}
    		else {
    			salons = yelp.searchWithLocString(SalonSearchRoot.group.locString, SalonSearchRoot.group.searchRadius);
    		}
    		
    		// A final copy is needed so the anonymous Runnable can capture the result.
    		final JSONArray results = salons;
    		runOnUiThread(new Runnable() {
    			public void run() {
			    	displayResultsList(results);	    	
			    	removeDialog(YELP_DIALOG_KEY);
    			}
    		});
    	}
    	catch (final Exception e)
    	{
    		runOnUiThread(new Runnable() {
    			public void run() {
		    		removeDialog(YELP_DIALOG_KEY);
		    		e.printStackTrace();
		    		showError("Error", "Error contacting Yelp. Please try again later.");
    			}
    		});
    	}
    }
    
    /**
     * Runs on the UI thread. Zero results shows an error; otherwise each object becomes a Salon
     * with its raw JSON, name, optional phone, joined address and coordinates. A JSONException on
     * a required field such as name or location stops the loop, keeping the salons built so far.
     */
    private void displayResultsList(JSONArray results) {
    	((MyApplication)getApplication()).getAnalytics().trackSearchResultsNumberReturned(results.length());
    	
    	if (results.length() == 0) {
    		showError("No Results", "Sorry, no results were returned.");
    	}
    	else {
    		mSalons = new ArrayList<Salon>();
    		try {
		    	for (int i = 0; i < results.length(); i++) {
		    		JSONObject result = results.getJSONObject(i);
		    		Salon s = new Salon();
		    		s.raw = result;
		    		s.name = result.getString("name");
		    		
		    		// isNull is true both when display_phone is absent and when it is JSON null,
		    		// so phone is left unset in either case.
		    		if (!result.isNull("display_phone"))
		    			s.phone = result.getString("display_phone");
		    		
		    		JSONObject l = result.getJSONObject("location");
		    		String address = "";
		    		// Address parts are joined with ", ": for example, ["A", "B"] gives "A, B". A
		    		// missing display_address leaves the address empty.
		    		try {
			    		JSONArray addrArray = l.getJSONArray("display_address");
			    		for (int j = 0; j < addrArray.length(); j++) {	
			    			if (!address.equals("")) {
			    				address += ", ";
			    			}
			    			address += addrArray.getString(j);
			    		}
		    		}
		    		catch (JSONException e) {
		    			
		    		}
		    		
		    		MyLocation ms = new MyLocation();
		    		ms.address = address;
		    		s.location = ms;
		    		
		    		// Missing coordinates leave latitude and longitude as MyLocation holds them,
		    		// without dropping the salon.
		    		try {
			    		ms.latitude = l.getDouble("latitude");
			    		ms.longitude = l.getDouble("longitude");
		    		}
		    		catch (JSONException e) { }
		    		
		    		mSalons.add(s);
		    	}
    		}
    		catch (Exception e) {
    			
    		}
    		
    		ListView salonsListView = (ListView) findViewById(R.id.salonSearchResults);
        	// A transparent cache color hint keeps the list background visible while scrolling.
        	salonsListView.setCacheColorHint(Color.TRANSPARENT);
    		// A blank footer 110 dp tall (220 px at density 2.0) pads the end of the list. It is
    		// added before setAdapter, which older platform versions require, and isSelectable
    		// false keeps it unclickable.
    		TextView tv = new TextView(this);
        	tv.setHeight((int) (110 * getResources().getDisplayMetrics().density)); 
    		salonsListView.addFooterView(tv, null, false);
            SalonAdapter sa = new SalonAdapter(this, R.layout.salonsearchresults_row, mSalons);
    		salonsListView.setAdapter(sa);
    		salonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    		{
    			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid)
    			{
    				// When the gatekeeper intervenes, its dialog is shown and no salon menu opens.
    				if (((MyApplication)getApplication()).getGatekeeper().shouldInterveneAction()) { 
    					((MyApplication) getApplication()).getGatekeeper().launchInterventionDialog(MyDressesRoot.group);
    					return;
    				}
    				
    				// No header views are added, so the position maps straight to an index in
    				// mSalons.
    				final Salon salon = mSalons.get(position);
    				((MyApplication)getApplication()).getAnalytics().trackSearchResultsSalonTapped(salon);
    				
    				final CharSequence[] menuItems = {"View on Map","View Full Yelp Review"};
        			// The dialog uses the host group as its context, because this activity's
        			// window is embedded in the group's.
        			AlertDialog.Builder builder = new AlertDialog.Builder(SalonSearchRoot.group);
        			builder.setTitle("Salon Actions:");
        			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
        			    public void onClick(DialogInterface dialog, int item) {
        			    	if (item == 0) {
        			    		((MyApplication)getApplication()).getAnalytics().trackSearchResultsLaunchMap(salon);
        			    		// Builds a geo URI with the coordinates and the address as the
        			    		// query; for example, 40.0, -75.0 and "A, B" give
        			    		// geo:40.0,-75.0?q=A, B.
        			    		String uri = "geo:" + Double.toString(salon.location.latitude) + "," + Double.toString(salon.location.longitude) +
        			    					"?q=" + salon.location.address;
        			    		SalonSearchRoot.group.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
        			    	}
        			    	if (item == 1) {
        			    		((MyApplication)getApplication()).getAnalytics().trackSearchResultsLaunchYelp(salon);
        			    		try {
        			    			// Without mobile_url, the JSONException path cancels the
        			    			// dialog and nothing is launched.
        			    			String reviewURL = salon.raw.getString("mobile_url");
        			    			SalonSearchRoot.group.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(reviewURL)));
        			    		}
        			    		catch (JSONException e) {
        			    			dialog.cancel();
        			    		}
        			    	}
        			    }});
        			
        			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        				}
        			});
        			
        			AlertDialog alert = builder.create();
        			alert.show();
    			}});
    	}
    }
    
    public void onLocationChanged(Location loc) {
      // Fixes with no accuracy or a radius over 500 m are ignored and updates continue. The first
      // acceptable fix stops updates and re-enters checkLocAndSearch, whose five-minute freshness
      // check a just-received fix passes.
      if (loc.hasAccuracy() && loc.getAccuracy() <= ACCURACY_THRESHOLD) {
    	  mLoc = loc;
    	  mLm.removeUpdates(this);
    	  checkLocAndSearch();
      }
    }

    /**
     * Called once per id until removeDialog discards the dialog, so each later showDialog after a
     * removal builds a fresh one here.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
        case LOCATING_DIALOG_KEY:
        	// Back cancels the wait for a fix: updates stop and the settings screen returns, as the
        	// back key does on this screen.
        	dialog = new ProgressDialog(SalonSearchRoot.group);
        	((ProgressDialog)dialog).setMessage("Please be patient while we determine your location...");
        	((ProgressDialog)dialog).setIndeterminate(true);
        	((ProgressDialog)dialog).setCancelable(true);
        	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		public void onCancel(DialogInterface d) {
        			mLm.removeUpdates(SearchResults.this);
        			SalonSearchRoot.group.backAndInitSearchSettings();
        		}
        	});
        	break;
        case YELP_DIALOG_KEY:
        	// Not cancelable, so removeDialog is the only way this progress dialog closes.
        	dialog = new ProgressDialog(SalonSearchRoot.group);
        	((ProgressDialog)dialog).setMessage("Contacting Yelp...");
        	((ProgressDialog)dialog).setIndeterminate(true);
        	((ProgressDialog)dialog).setCancelable(false);
        	break;
        default:
            // Unknown ids get no dialog.
            dialog = null;
        }
        return dialog;
    }
    
    public void onProviderDisabled(String provider) {/* required for interface, not used */}
    public void onProviderEnabled(String provider) {/* required for interface, not used */}
    public void onStatusChanged(String provider, int status, Bundle extras) {/* required for interface, not used */}

    /**
     * Removes both progress dialogs before showing the alert so neither stays over it. OK then
     * calls back() on the host, which shows the previous view or finishes the host when only one
     * view is left.
     */
    protected void showError(String title, String msg) {
	   	 AlertDialog.Builder builder = new AlertDialog.Builder(SalonSearchRoot.group);
			builder.setMessage(msg)
				       .setTitle(title)
				       .setCancelable(false)
				       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				        		SalonSearchRoot.group.back();
				           }
				       });
				AlertDialog alert = builder.create();
				removeDialog(LOCATING_DIALOG_KEY);
				removeDialog(YELP_DIALOG_KEY);
				alert.show();
    }
    
    /**
     * Binds each Salon to a row: the thumbnail and rating image come from image_url and
     * rating_img_url through the shared downloader, followed by name, review count and address. A
     * missing JSON field leaves that view as it was, which on a recycled row is the previous
     * salon's content.
     */
    private class SalonAdapter extends ArrayAdapter<Salon> {
		private List<Salon> salons;
		public SalonAdapter(Context context, int textViewResourceId,
				List<Salon> salons) {
			super(context, textViewResourceId, salons);
			this.salons = salons;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    View v = convertView;
		    if (v == null)
		    	{
		        // Only inflated when there is no recycled row to reuse.
		        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v = vi.inflate(R.layout.salonsearchresults_row, null);
		    	}
		    Salon s = salons.get(position);
		    
		    if (s != null)
		    {
		        ImageView iv = (ImageView)v.findViewById(R.id.salonsearchresult_image);
		        try {
		        	imageDownloader.download(s.raw.getString("image_url"), iv);
		        }
		        catch (JSONException e) {
		        	
		        }
		        
		        TextView tt = (TextView) v.findViewById(R.id.salonsearchresult_salonname);
		        if (tt != null)
		        	tt.setText(s.name);
		        
		        iv = (ImageView) v.findViewById(R.id.salonsearchresult_starsimage);
		        try {
		        	imageDownloader.download(s.raw.getString("rating_img_url"), iv);
		        }
		        catch (JSONException e) {
		        	
		        }
		        
		        tt = (TextView)v.findViewById(R.id.salonsearchresult_reviewcount);
		        if (tt != null)
		        	try {
		        		tt.setText(s.raw.getString("review_count") + " reviews");
		        	}
		        	catch (JSONException e) {
		        		
		        	}
		        
		        tt = (TextView)v.findViewById(R.id.salonsearchresult_address);
		        if (tt != null)
		        	tt.setText(s.location.address);
		    }
		    return v;
		}
	}
    
    /**
     * Posted to the UI thread's handler; when it runs it starts a new thread, so the network call
     * in yelpSearch stays off the UI thread.
     */
    private class YelpSearchTask implements Runnable
	{
		public void run() {
			new Thread() {
				@Override
				public void run() {
		    		yelpSearch();
				}
			}.start();
		}
	};
	
	/**
	 * Back does not pop the history here: it restarts the settings screen as the host's only view
	 * and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	SalonSearchRoot.group.backAndInitSearchSettings();
	        return true;
	    }
	    else
	    	return super.onKeyDown(keyCode, event);
	}
}
