/*
 * Finds the device's position and offers nearby salons from a Yelp search, handing the one tapped
 * to the add-dress screen through MyDressesRoot.group. onCreate checks for an enabled coarse
 * provider and takes the last known GPS fix, or else the network one. checkLocAndSearch uses that
 * fix when it is at most five minutes old; otherwise it shows a progress dialog and requests
 * updates until a fix within 500 metres arrives, then calls itself again. The search runs on a
 * worker thread, and its JSON results are parsed on the UI thread into mSalons, which SalonAdapter
 * shows and the click listener indexes. Errors, back presses and cancelling the locating dialog
 * all pop this screen through the group.
 */
package com.callarix.iBridalGown.mydresses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.callarix.iBridalGown.admob.AdMobHelper;
import com.callarix.iBridalGown.analytics.AnalyticsHelper.Identifier;
import com.callarix.iBridalGown.structs.MyLocation;
import com.callarix.iBridalGown.structs.Salon;
import com.callarix.iBridalGown.yelp.Yelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCurrentLocation extends Activity implements LocationListener {
	/**
	 * A fix is accepted only if it reports an accuracy and that accuracy is at most this: 300 m is
	 * kept, while 600 m is skipped and updates continue.
	 */
	private static final long ACCURACY_THRESHOLD = 500; //accuracy threshold in meters
	private static final int LOCATING_DIALOG_KEY = 0;
	private static final int YELP_DIALOG_KEY = 1;

	private LocationManager mLm = null;
	/**
	 * Current fix: the last known one at first, then the first accurate update; the search reads
	 * its coordinates.
	 */
	private Location mLoc = null;
	private TextView mStatusText;
	/**
	 * Parsed results; list positions index it directly, since the list has no header view.
	 */
	private ArrayList<Salon> mSalons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usecurrentlocationview);
		
		((MyApplication) getApplication()).getAnalytics().track(Identifier.LOAD_USE_CURRENT_LOCATION);

		// Check if a location provider is available
		mLm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_COARSE);

		boolean canGetLocation = false;
		String bestProvider = mLm.getBestProvider(crit, true);
		// getBestProvider with true returns only enabled providers, or null when none matches.
		if (bestProvider != null && mLm.isProviderEnabled(bestProvider)) {
			canGetLocation = true;
		} else {
			((MyApplication) getApplication()).getAnalytics().track(Identifier.USE_CURRENT_LOCATION_GPS_FAILURE);
			this.showError("Location Services Disabled", "Please enable location services in order to use this feature.");
		}

		if (canGetLocation) {
			mLoc = mLm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mLoc == null) {
				mLoc = mLm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// The status text is looked up only on this path; when no provider is available the
			// error dialog is shown instead.
			mStatusText = (TextView) findViewById(R.id.currentLocStatusText);

			checkLocAndSearch();
		}
	}

	private void checkLocAndSearch() {
		// Example: a fix taken 240000 ms ago is within the 300000 ms limit and is used at once;
		// one taken 360000 ms ago starts a new location request.
		long timeSinceLoc = 0;
		if (mLoc != null) {
			timeSinceLoc = System.currentTimeMillis() - mLoc.getTime();
		}

		// Check last known location
		// Five minutes and we stop trusting it
		if (mLoc != null && timeSinceLoc <= (5 * 60 * 1000)) {
			((MyApplication) getApplication()).getAnalytics().trackUseCurrentLocationGPSSuccess(Double.toString(mLoc.getLatitude()) + ',' + Double.toString(mLoc.getLongitude()));

			((MyApplication)getApplication()).setLocation(mLoc);

				//Refresh Banner on Demand
				if(!((MyApplication)this.getApplication()).getGatekeeper().isPaid())
					AdMobHelper.refreshAd(this, "Main");
				
			// Closes the locating dialog, if one was shown when this method ran earlier without a
			// usable fix.
			removeDialog(LOCATING_DIALOG_KEY);
			
			mStatusText.setText("Contacting Yelp...");
			
			showDialog(YELP_DIALOG_KEY);
			Handler handler = new Handler();
			YelpSearchTask yelps = new YelpSearchTask();
			// The Handler is bound to the calling thread's looper, so the search starts there
			// 1000 ms later and runs yelpSearch on a thread of its own.
			handler.postDelayed(yelps, 1000);
		} else {
			mStatusText.setText("Determining Location...");
			
			// No known location or new location required
			showDialog(LOCATING_DIALOG_KEY);
			getLocation();
		}
	}
	
	/**
	 * Runs off the UI thread; the results or the error are shown on the UI thread.
	 */
	private void yelpSearch() {
		try {
			Yelp yelp = new Yelp();
			final JSONArray results = yelp.search(mLoc.getLatitude(), mLoc.getLongitude(), 3);

			runOnUiThread(new Runnable() {
				public void run() {
					// Display results
					displayResultsList(results);
					// The dialog is closed only after the list has been built.
					removeDialog(YELP_DIALOG_KEY);
				}
			});
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					removeDialog(YELP_DIALOG_KEY);
		            e.printStackTrace();
					UseCurrentLocation.this.showError("Error", "Error contacting Yelp. Please try again later.");
				}
			});
		}
	}
	
	private void displayResultsList(JSONArray results) {
		((MyApplication)this.getApplication()).getAnalytics().trackUseCurrentLocationNumResults(results.length());

		// An empty result shows an error whose OK button leaves this screen.
		if (results.length() == 0) {
			showError("No Results", "Sorry, no results were returned.");
		} else {
			mStatusText.setText("Choose If You Are At:");
			
			// Parse salons
			mSalons = new ArrayList<Salon>();
			try {
				for (int i = 0; i < results.length(); ++i) {
					JSONObject salon = results.getJSONObject(i);
					Salon s = new Salon();
					// name and location are required: if either is missing, getString or
					// getJSONObject throws, the outer catch ends the loop, and only the salons
					// parsed before it are listed.
					s.name = salon.getString("name");
					
					if (!salon.isNull("display_phone")) {
						s.phone = salon.getString("display_phone");
					}

					// Get the location information
					JSONObject location = salon.getJSONObject("location");
					String address = "";
					try {
						JSONArray display_address = location.getJSONArray("display_address");
						for (int j = 0; j < display_address.length(); ++j) {
							// Joins the address lines with commas: ["12 Main St", "Springfield"]
							// gives "12 Main St, Springfield"; a missing array leaves the address
							// empty.
							if (!address.equals("")) {
								address += ", ";
							}
							address += display_address.getString(j);
						}
					} catch (JSONException e) { }

					MyLocation l = new MyLocation();
					s.location = l;
					l.address = address;
					
					// Missing coordinates leave latitude and longitude unset but keep the salon.
					try {
						l.latitude = location.getDouble("latitude");
						l.longitude = location.getDouble("longitude");
					} catch (JSONException e) { }

					// Add to the list
					mSalons.add(s);
				}
			} catch (Exception e) { }

			// Setup the list for display
			ListView salonsListView = (ListView)findViewById(R.id.currentSalonsList);
			salonsListView.setCacheColorHint(Color.TRANSPARENT);
			
			TextView tv = new TextView(this);
			// Blank footer of 114 dp converted to pixels, e.g. 228 px at density 2.0; it is added
			// as not selectable, so taps on it reach no listener.
			int height = (int)(114 * getResources().getDisplayMetrics().density);
			tv.setHeight(height);
			tv.setClickable(false);
			
			salonsListView.addFooterView(tv, null, false);
			
			SalonAdapter salonAdapter = new SalonAdapter(this, R.layout.usecurrentlocation_row, mSalons);
			salonsListView.setAdapter(salonAdapter);
			salonsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					((MyApplication) getApplication()).getAnalytics().trackUseCurrentLocationResultSelected(mSalons.get(position));
					MyDressesRoot.group.backAndAddSalonInfo(mSalons.get(position));
				}
			});
		}
	}
	
	private class SalonAdapter extends ArrayAdapter<Salon> {
		private List<Salon> salons;

		public SalonAdapter(Context context, int textViewResourceId, List<Salon> salons) {
			super(context, textViewResourceId, salons);
			this.salons = salons;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Inflates a row only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.usecurrentlocation_row, null);
			}

			Salon s = salons.get(position);

			// A null salon in the last position is drawn clear; other rows get white at alpha 105
			// of 255 behind the name.
			if (s == null && position == salons.size() - 1) {
				v.setBackgroundColor(Color.TRANSPARENT);
			} else if (s != null) {
				v.setBackgroundColor(Color.argb(105, 255, 255, 255));
				TextView tt = (TextView) v.findViewById(R.id.usecurrentlocation_salonname);
				if (tt != null) {
					tt.setText(s.name);
				}
			}

			return v;
		}
	}

	private class YelpSearchTask implements Runnable{

		@Override
		public void run() {
			new Thread() {
				@Override
				public void run() {
					yelpSearch();
				}
			}.start();
		}
		
	}
	private void getLocation() {
		Criteria fine = new Criteria();
		fine.setAccuracy(Criteria.ACCURACY_FINE);
		
		Criteria coarse = new Criteria();
		coarse.setAccuracy(Criteria.ACCURACY_COARSE);
		
		// Updates are requested from the best coarse provider
		mLm.requestLocationUpdates(mLm.getBestProvider(coarse, true), 50L, 0.0f, this);
	}

	public void onLocationChanged(Location loc) {
		// Fixes without an accuracy value, or coarser than the threshold, are ignored. On the
		// first good one, updates stop before the search starts, so the search runs once.
		if (loc.hasAccuracy() && loc.getAccuracy() <= ACCURACY_THRESHOLD) {
			mLoc = loc;
			mLm.removeUpdates(this);
			checkLocAndSearch();
		}
	}
	
	/**
	 * Provider changes are ignored; the locating dialog stays until a good fix, a cancel or back.
	 */
	public void onProviderDisabled(String provider) { }
	public void onProviderEnabled(String provider) { }
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog prgDialog;
		switch (id) {
		case LOCATING_DIALOG_KEY:
			// Dialogs are built on the hosting group's context rather than on this child activity.
			// Back cancels the wait for a fix and leaves this screen, as the back key does.
			prgDialog = new ProgressDialog(MyDressesRoot.group);
		    prgDialog.setMessage("Please be patient while we determine your location...");
		    prgDialog.setIndeterminate(true);
		    prgDialog.setCancelable(true);
		    prgDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    	public void onCancel(DialogInterface dialog) {
		    		onKeyDown(KeyEvent.KEYCODE_BACK, null);
		    	}
		    });
			return prgDialog;
		// Not cancelable; yelpSearch removes it on both success and failure.
		case YELP_DIALOG_KEY:
			prgDialog = new ProgressDialog(MyDressesRoot.group);
		    prgDialog.setMessage("Contacting Yelp...");
		    prgDialog.setIndeterminate(true);
		    prgDialog.setCancelable(false);
			return prgDialog;
		default:
			return null;
		}
	}

	protected void showError(String title, String message) {
		// Built on the group's context and not cancelable, so only OK closes it, which pops this
		// screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(MyDressesRoot.group);
		builder.setMessage(message)
		       .setTitle(title)
		       .setCancelable(false)
		       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                MyDressesRoot.group.back();
		           }
		       });
		AlertDialog alert = builder.create();
		// The locating dialog is removed first so it does not stay over the error.
		removeDialog(LOCATING_DIALOG_KEY);
		alert.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// event may be null, as when the locating dialog's cancel listener calls this; only
		// keyCode is read on the back path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MyApplication) getApplication()).getAnalytics().track(Identifier.USE_CURRENT_LOCATION_RESULTS_CANCELLED);
			// Back always pops this screen, even while a search is pending, and stops the
			// location updates.
			mLm.removeUpdates(this);
			MyDressesRoot.group.back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
}
