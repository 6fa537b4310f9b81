/*
 * Stand-in for Millennial Media's interstitial ad view (com.millennialmedia.android.MMAdView).
 * No ad service is reached and no ad is shown.
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {

	public MMAdView(Activity activity, String apid, String adType, boolean testMode, Hashtable<String, String> metaData) {
		super(activity);
	}

	public void callForAd() {
	}
}
