package com.callarix.iBridalGown;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.callarix.iBridalGown.admob.AdMobHelper;
import com.callarix.iBridalGown.analytics.AnalyticsHelper;
import com.callarix.iBridalGown.education.EducationRoot;
import com.callarix.iBridalGown.mydresses.MyDressesRoot;
import com.callarix.iBridalGown.salonsearch.SalonSearchRoot;

/* Parent tab activity containing the tab host and tabs
 */
public class MainActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	// Unique identifiers for each tab
	private static final String MY_DRESSES_TAG = "MyDresses";
	private static final String SALONS_TAG = "BridalSalons";
	/**
	 * These tags must match the ones compared in onTabChanged, or the matching analytics event is
	 * never tracked.
	 */
	private static final String EDUCATION_TAG = "Gowns101";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before getTabHost() is used and before the banner is loaded into
		// R.id.mainAds.
		setContentView(R.layout.main);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Initialize the My Dresses tab
		intent = new Intent().setClass(this, MyDressesRoot.class);
		spec = tabHost
				.newTabSpec(MY_DRESSES_TAG)
				.setIndicator("My Dresses",
						res.getDrawable(R.drawable.drop_shadow_4_pix))
				.setContent(intent);
		// Tabs are indexed in the order they are added, so index 0 below is My Dresses.
		tabHost.addTab(spec);

		// Initialize the Bridal Salons tab
		intent = new Intent().setClass(this, SalonSearchRoot.class);
		spec = tabHost
				.newTabSpec(SALONS_TAG)
				.setIndicator("Bridal Salons",
						res.getDrawable(R.drawable.drop_shadow_4_pix))
				.setContent(intent);
		tabHost.addTab(spec);

		// Initialize the Gowns 101 tab
		intent = new Intent().setClass(this, EducationRoot.class);
		spec = tabHost
				.newTabSpec(EDUCATION_TAG)
				.setIndicator("Gowns 101",
						res.getDrawable(R.drawable.drop_shadow_4_pix))
				.setContent(intent);
		tabHost.addTab(spec);

		// Set default tab
		tabHost.setCurrentTab(0);

		// Tab listener
		tabHost.setOnTabChangedListener(this);

		// Show ads only when not paid
		MyApplication app = (MyApplication) getApplication();
		Gatekeeper gk = app.getGatekeeper();
		// Paid state is read only when the activity is created. A purchase made later leaves the
		// banner in place until the activity is created again.
		if (!gk.isPaid())
					AdMobHelper.LoadBottomBanner(this, R.id.mainAds, "Main");
	}

	public void onTabChanged(String tabName) {
		// Tab ids that match none of the three tags are ignored.
		if (tabName.equals(MY_DRESSES_TAG)) {
			MyApplication app = (MyApplication) getApplication();
			app.getAnalytics().track(AnalyticsHelper.Identifier.TAB_MY_DRESSES);
		} else if (tabName.equals(SALONS_TAG)) {
			MyApplication app = (MyApplication) getApplication();
			app.getAnalytics().track(AnalyticsHelper.Identifier.TAB_BRIDAL_SALONS);
		} else if (tabName.equals(EDUCATION_TAG)) {
			MyApplication app = (MyApplication) getApplication();
			app.getAnalytics().track(AnalyticsHelper.Identifier.TAB_GOWNS_101);
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

}
