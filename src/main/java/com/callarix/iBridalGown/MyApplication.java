/*
 * Holds state shared across the app: ad views keyed by name, a current location, and the
 * analytics, gatekeeper and billing helpers. At startup, onCreate takes the last GPS fix, falls
 * back to the network provider, and then to coordinates saved in preferences, before creating
 * analytics and the gatekeeper. Billing needs an Activity, so it is created only when setupBilling
 * runs; getBillingHelper and shutdown depend on that call having happened first, just as
 * refreshSplashView depends on setSplashActivity.
 */
package com.callarix.iBridalGown;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;

import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.billing.BillingHelper;
import com.google.ads.AdView;

import java.util.Hashtable;

public class MyApplication extends Application {
	
	private Hashtable<String,AdView> adViews; // Table holding Ad Views
	private String adBase;
	
	private Location mLoc; // Current location shared with Application
	
	private AnalyticsHelper analyticsHelper;
	private Gatekeeper gatekeeper;
	private BillingHelper billingHelper;
	
	private SplashActivity splashActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		adViews = new Hashtable<String,AdView>();
		
		// Update our current location. Try GPS, then Network
    	LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc == null)
        	loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // A live fix goes through setLocation, so it also overwrites the saved coordinates for the
        // next launch.
        if (loc != null)
        	setLocation(loc);
        // If loc is still null, let's check settings
        // Try to retrieve latitude and longitude from settings
        if (mLoc == null)
        {
        	// Uses the same preferences file as Gatekeeper, which keeps its paid flag and action
        	// count there.
        	SharedPreferences settings = getSharedPreferences(Gatekeeper.PREFS_NAME, Context.MODE_PRIVATE);
        	// Both keys are needed, and setLocation always writes them together in one commit.
        	if (settings.contains("latitude") && settings.contains("longitude"))
        	{
        		// Create new Location
            	mLoc = new Location(LocationManager.NETWORK_PROVIDER);
            	// The coordinates are stored as strings, so they are parsed back into doubles
            	// here; the "0" default is never used because both keys were checked.
            	mLoc.setLatitude(Double.parseDouble(settings.getString("latitude", "0")));
            	mLoc.setLongitude(Double.parseDouble(settings.getString("longitude", "0")));
        	}
        }
        
		
		// Initialize the analytics
		analyticsHelper = AnalyticsHelper.getInstance(this);
		
		// Initialize the gatekeeper
		gatekeeper = Gatekeeper.getInstance(this);
	}
	
	public void setSplashActivity(SplashActivity sa) {
		this.splashActivity = sa;
	}

	
	public void setupBilling(Activity activity) {
		// Only the first call creates the helper, so any later activity passed in is ignored.
		if (billingHelper == null)
			billingHelper = BillingHelper.getInstance(this, activity);
	}
	
	public AnalyticsHelper getAnalytics() {
		return analyticsHelper;
	}
	
	public Gatekeeper getGatekeeper() {
		return gatekeeper;
	}
	
	public BillingHelper getBillingHelper() {
		return billingHelper;
	}
	
	public Location getLocation() {
		return mLoc;
	}
	
	public void putAdView(String key, AdView adView) {
		adViews.put(key, adView);
	}
	
	public AdView getAdView(String key) {
		return adViews.get(key);
	}
	
	public void setAdBase(String s) {
		adBase = s;
	}
	
	public String getAdBase() {
		return adBase;
	}
	
	public void setLocation(Location l) {
		mLoc = l;
		
		// Store latitude and longitude in settings
        SharedPreferences settings = getSharedPreferences(Gatekeeper.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Double.toString keeps the full precision, so the value parses back to the same double.
        editor.putString("latitude", Double.toString(l.getLatitude()));
        editor.putString("longitude", Double.toString(l.getLongitude()));
        
        // Commit the edits!
        editor.commit();
	}
	
	public void refreshSplashView() {
		splashActivity.setupMenu();
	}
	
	public void shutdown() {
		billingHelper.shutdown();
		analyticsHelper.stopTracker();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public Typeface getTypeface(String s) {
		// Builds the path from the style name, so getTypeface("Bold") loads fonts/Futura-Bold.otf,
		// and each call creates a new Typeface.
		return Typeface.createFromAsset(getAssets(),"fonts/Futura-" + s + ".otf");
	}

	
}
