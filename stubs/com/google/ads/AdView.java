/*
 * Stand-in for the AdMob banner view (com.google.ads.AdView). No ad service is reached: it shows
 * a plain placeholder banner and keeps the last request it was given.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private AdRequest mRequest;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (adSize.width * density));
		setHeight((int) (adSize.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x66));
		setTextColor(Color.WHITE);
		setText("Advertisement");
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
	}
}
