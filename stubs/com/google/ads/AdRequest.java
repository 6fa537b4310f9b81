/*
 * Stand-in for AdMob's ad request (com.google.ads.AdRequest): it only holds what the app sets.
 */
package com.google.ads;

import android.location.Location;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public enum Gender { FEMALE }

	private Gender mGender;
	private final Set<String> mKeywords = new HashSet<String>();
	private Location mLocation;

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public void addKeyword(String keyword) {
		mKeywords.add(keyword);
	}

	public void setLocation(Location location) {
		mLocation = location;
	}
}
