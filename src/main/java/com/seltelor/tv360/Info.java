/*
 * Shows the about layout and finishes with RESULT_OK when its back button is tapped; while it is
 * in front it opens an analytics session, tags it and records a page view, then closes the session
 * when paused.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * About screen: the app's name and a short text about it, with a back button.
 */
public class Info extends Activity {
	private GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty result intent with RESULT_OK, so a caller that started this screen for
				// a result sees success.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Info", "TV360");
			tracker.trackPageView("/Info");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
