package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's tracker, which is not rebuilt here: it logs what each
 * screen gives it and sends nothing.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "session " + accountId + " for " + context.getClass().getSimpleName());
	}

	public void setCustomVar(int index, String name, String value) {
		Log.i(TAG, "custom var " + index + ": " + name + " = " + value);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page view " + page);
	}

	public void stopSession() {
		Log.i(TAG, "session stopped");
	}
}
