/*
 * Hosts the salon search screens inside one activity group. Child activities are started through
 * the local activity manager, and their decor views are pushed onto a history list whose top view
 * is shown as content. The static group field lets the child screens reach this host and the
 * search settings it keeps: radius, typed location and whether to use the device location.
 * onCreate must therefore run before any child reads them.
 */
package com.callarix.iBridalGown.salonsearch;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import java.util.ArrayList;

public class SalonSearchRoot extends ActivityGroup {
	private ArrayList<View> history;
	private ViewAnimator mViewAnimator;
	public static SalonSearchRoot group;
	public int searchRadius = 5;
	public String locString = "";
	public boolean useMyLocation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList< View >();
		group = this;
		mViewAnimator = new ViewAnimator(this);
		mViewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
		mViewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
		
		View v = getLocalActivityManager().startActivity("SearchSettings", new Intent(SalonSearchRoot.this, SearchSettings.class)
		    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		    .getDecorView();
		pushView(v);
	}

	public void pushView(View v)
	{
		history.add(v);
		
		setContentView(v);
	}
	
	/**
	 * Restarts the settings screen under the same id with CLEAR_TOP and makes it the only history
	 * entry, so a later back() finishes the host. The two removals first need at least two entries
	 * in history.
	 */
	public void backAndInitSearchSettings() {
		history.remove(history.size()-1);
		history.remove(history.size()-1);
		history = new ArrayList<View>();
		View v = getLocalActivityManager().startActivity("SearchSettings", new Intent(SalonSearchRoot.this, SearchSettings.class)
		    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		    .getDecorView();
		pushView(v);
	}
	
	/**
	 * Drops the top view and shows the one under it; with only the root view left the host finishes.
	 */
	public void back()
	{
		if (history.size() > 1)
		{
			history.remove(history.size()-1);
			setContentView(history.get(history.size()-1));
		}
		else
			finish();
	}
}
