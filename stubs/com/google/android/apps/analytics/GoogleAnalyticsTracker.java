/*
 * Stand-in for the Google Analytics tracker (com.google.android.apps.analytics). Hits are queued
 * as text (a page path, or "category|action|label|value"); dispatch logs them and empties the
 * queue. Nothing is sent anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker _instance;
	private final List<String> mQueue = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (_instance == null)
			_instance = new GoogleAnalyticsTracker();
		return _instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
	}

	public synchronized void trackPageView(String page) {
		mQueue.add(page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		mQueue.add(category + "|" + action + "|" + label + "|" + value);
	}

	/** The hits queued since the last dispatch. */
	public synchronized List<String> getQueue() {
		return new ArrayList<String>(mQueue);
	}

	public synchronized boolean dispatch() {
		for (String hit : mQueue)
			Log.i(TAG, hit);
		mQueue.clear();
		return true;
	}

	public void stopSession() {
	}
}
