/*
 * Creates, stores, hides and refreshes AdMob banner views. LoadBottomBanner builds a banner, adds
 * it to a LinearLayout, registers it with the application under a key and requests the first ad.
 * refreshAd looks the banner up by that key, so LoadBottomBanner must have run for the same key
 * first. RemoveBottomBanners hides the banners stored under "Splash" and "Main".
 */
package com.callarix.iBridalGown.admob;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.callarix.iBridalGown.MyApplication;
import com.callarix.iBridalGown.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobHelper {

	public static void LoadBottomBanner(Activity context, int layoutId, String key) {
		AdView adView = new AdView(context, AdSize.BANNER, context.getString(R.string.adMobId));
        
        LinearLayout layout = (LinearLayout)context.findViewById(layoutId);
        // layoutId must name a LinearLayout, because of the cast above.
        layout.addView(adView);
        
        ((MyApplication)context.getApplication()).putAdView(key, adView);
        
        refreshAd(context, key);
	}
	
	/**
	 * GONE also frees the banner's layout space. A key with no stored banner is skipped.
	 */
	public static void RemoveBottomBanners(Activity context) {
		if (((MyApplication)context.getApplication()).getAdView("Splash") != null)
			((MyApplication)context.getApplication()).getAdView("Splash").setVisibility(View.GONE);
		
		if (((MyApplication)context.getApplication()).getAdView("Main") != null)
			((MyApplication)context.getApplication()).getAdView("Main").setVisibility(View.GONE);
	}
	
	public static void refreshAd(Activity context, String key) {
		AdView adView = ((MyApplication)context.getApplication()).getAdView(key);
		 AdRequest adRequest = new AdRequest();
	     // The gender and keywords are targeting hints sent with every request.
	     adRequest.setGender(AdRequest.Gender.FEMALE);
	     adRequest.addKeyword("wedding");
	     adRequest.addKeyword("flowers");
	     adRequest.addKeyword("jewelry");
	     adRequest.addKeyword("honeymoon");
	     
	     // A location is added only when the application has one.
	     if (((MyApplication)context.getApplication()).getLocation() != null)
	    	 adRequest.setLocation(((MyApplication)context.getApplication()).getLocation());
	     
	     adView.loadAd(adRequest);
	}
}
