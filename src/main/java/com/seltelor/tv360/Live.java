/*
 * Reads one feed in the background to fill three strings, the stream URL, its preroll and a
 * duration, which the watch button passes as extras to LiveTV. onCreate sets the feed address and
 * calls loadData, which checks the network, puts up a progress dialog and runs
 * DownloadWebPageTask. The task's background step calls loadRss, and its UI step dismisses the
 * dialog. Until the load finishes, or when it fails, the button sends the empty strings the fields
 * start with.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Live tab: reads the live feed for the stream, its preroll and the skip delay; the watch button
 * opens LiveTV with them.
 */
public class Live extends Activity {
	private ProgressDialog dialog = null;
	private GoogleAnalyticsTracker tracker;
	private String link;
	private String url = "", preroll = "", duration = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		dialog = new ProgressDialog(this);
		Button btnLive = (Button) findViewById(R.id.btnLive);
		btnLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), LiveTV.class);
				// The fields are read at the tap, not when the listener is made, so a tap after
				// the load sends the feed's values.
				i.putExtra("url", url);
				i.putExtra("preroll", preroll);
				i.putExtra("duration", duration);
				startActivity(i);
			}
		});
		link = "http://www.news-portal.example/tv360/rss/live.xml";
		loadData();
	}

	private void loadData() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network the info is null and this call throws, which lands in the
			// catch below rather than in dialog 2.
			Boolean isconnected = cm.getActiveNetworkInfo()
					.isConnectedOrConnecting();
			if (isconnected) {
				showDialog(1);
				DownloadWebPageTask task = new DownloadWebPageTask();
				task.execute(link);
			} else {
				showDialog(2);
			}
		} catch (Exception e) {
			// The alert's OK starts the home screen in a new task and finishes this tab.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No internet connection")
					.setCancelable(true)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			loadRss(urls[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the one ProgressDialog that showDialog(1) put up.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	// The feed holds one item; on failure the values stay empty.
	private void loadRss(String feed) {
		try {
			// When getXML fails it returns null, XMLfromString then returns null too, and the call
			// on doc throws into the catch, leaving all three fields as they were.
			Document doc = XMLfunctions.XMLfromString(XMLfunctions.getXML(feed));
			NodeList nodes = doc.getElementsByTagName("item");
			// With several items the last one's values are kept; a missing tag gives "" through
			// getValue.
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				url = XMLfunctions.getValue(e, "url");
				preroll = XMLfunctions.getValue(e, "preroll");
				duration = XMLfunctions.getValue(e, "duration");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Both ids reuse the ProgressDialog made in onCreate, changing only its message and
		// whether it can be cancelled.
		case 1:
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		case 2:
			dialog.setMessage("No Internet Connection...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		default:
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Live", "TV360");
			tracker.trackPageView("/Live");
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
