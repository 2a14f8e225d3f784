/*
 * Main weather screen: after a splash delay it checks connectivity and location, fetches the
 * current conditions for the device's coordinates as XML, and fills the text views, optionally
 * looping a video clip behind them. onResume drives the flow. setSplash defers to loadData, and
 * loadData starts DownloadWebPageTask. The task's background loadRss fills shared string fields,
 * which onPostExecute passes to loadVideo and setDetail on the UI thread. One ProgressDialog
 * serves both dialog ids and is dismissed when the task finishes. Four buttons open other screens,
 * and analytics sessions start on resume and stop on pause.
 */
package com.seltelor.tv360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class Home extends Activity implements MediaPlayer.OnCompletionListener {
	private Button btnInfo, btnRadar, btnSat, btnWarn;
	private TextView textDetail,textDegree,textProvince;
	private ProgressDialog dialog = null;
	private String strLatitude, strLongitude;
	// Written by loadRss on the background thread and read on the UI thread only after the task
	// completes. Each starts as an empty string.
	private String province = "", temperature = "", relatively = "",
			pressure = "", direction = "", view = "", air = "", rain = "",
			clip = "", strClip = "";
	private VideoView videoView;

	private DisplayMetrics displaymetrics;
	private ImageView imagebg, imageHeader;
	private Boolean isShowVDO = true;
	private Boolean isFirstRun = false;
	private GoogleAnalyticsTracker tracker;
	private LinearLayout leftLinear, rightLinear,blackLinear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			isShowVDO = false;
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		dialog = new ProgressDialog(Home.this);

		blackLinear = (LinearLayout) findViewById(R.id.blackLayout);
		leftLinear = (LinearLayout) findViewById(R.id.leftLinear);
		rightLinear = (LinearLayout) findViewById(R.id.rightLinear);
		
		// The left pane takes three quarters of the width and the right pane the rest, both half
		// the height. Example: on 800 × 480, left is 600 × 240 and right is 200 × 240.
		LinearLayout.LayoutParams paramLeft = new LinearLayout.LayoutParams(
				(displaymetrics.widthPixels/4)*3, displaymetrics.heightPixels/2);
		LinearLayout.LayoutParams paramRight = new LinearLayout.LayoutParams(
				displaymetrics.widthPixels/4, displaymetrics.heightPixels/2);
		leftLinear.setLayoutParams(paramLeft);
		rightLinear.setLayoutParams(paramRight);
		// Alpha runs from 0 to 255, so 170 leaves the black layer about two thirds opaque.
		blackLinear.getBackground().setAlpha(170);
		
		imagebg = (ImageView) findViewById(R.id.imagebg);
		imageHeader = (ImageView) findViewById(R.id.imageHeader);
		btnInfo = (Button) findViewById(R.id.btnInfo);
		
		// Screens 320 px wide or narrower get a 60 px header and a different info icon.
		if (displaymetrics.widthPixels <= 320) {
			try {
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 60);
				imageHeader.setLayoutParams(paramHeader);
				btnInfo.setBackgroundResource(R.drawable.infoicon2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		btnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Info.class);
				startActivity(i);
			}
		});

		btnRadar = (Button) findViewById(R.id.radarButton);
		btnRadar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Radar.class);
				startActivity(i);
			}
		});

		btnSat = (Button) findViewById(R.id.satButton);
		btnSat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Sat.class);
				startActivity(i);
			}
		});

		btnWarn = (Button) findViewById(R.id.warnButton);
		btnWarn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), Warning.class);
				startActivity(i);
			}
		});

		textDetail = (TextView) findViewById(R.id.textViewDetail);
		textDegree = (TextView) findViewById(R.id.textDegree);
		textProvince = (TextView) findViewById(R.id.textProvince);
		videoView = (VideoView) findViewById(R.id.videoView1);
		// Lets onCompletion replay the clip when it ends.
		videoView.setOnCompletionListener(this);
		videoView.requestFocus();

	}

	private void loadData() {
		try {
			// Conncetion
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any exception in this block, such as one from the connectivity lookup, goes to the
			// outer catch. That catch shows an alert whose OK button opens the home screen and
			// finishes this activity.
			Boolean isconnected = cm.getActiveNetworkInfo()
					.isConnectedOrConnecting();
			try {
				// The coordinates are read right after startTrack. If both are still null, the
				// location alert is shown instead of starting the download.
				MyLocation location = new MyLocation();
				location.startTrack(this);
				strLatitude = location.strLatitude;
				strLongitude = location.strLongitude;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isconnected) {
				// One non-null coordinate is enough to proceed.
				if (strLatitude != null || strLongitude != null) {
					// The loading dialog cannot be cancelled and stays until the task's completion
					// dismisses it.
					showDialog(1);
					DownloadWebPageTask task = new DownloadWebPageTask();
					task.execute("");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Please enable location service.")
							.setCancelable(true)
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				// Not connected: shows the cancellable no-connection dialog and starts no
				// download.
				showDialog(2);
			}
		} catch (Exception e) {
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
		protected String doInBackground(String... arg0) {
			loadRss();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// With video, loadVideo dismisses the dialog and the background image is hidden.
				// Without video, the video view is hidden and the dialog is dismissed here.
				if (isShowVDO) {
					loadVideo();
					imagebg.setVisibility(View.INVISIBLE);
				} else {
					videoView.setVisibility(View.INVISIBLE);
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				setDetail();
			} catch (Exception e) {
			}
		}
	}

	private void loadRss() {
		try {
			// Uses the coordinates found in loadData. A null coordinate is appended as the text
			// null.
			String xml = XMLfunctions
					.getXML("http://www.weather-feed.example/tv360/maps.php?authen=YOUR_AUTH_KEY&latitude="
							+ strLatitude + "&longitude=" + strLongitude);

			Document doc = XMLfunctions.XMLfromString(xml);
			NodeList nodes = doc.getElementsByTagName("item");
			// Each item overwrites the same fields, so the last item wins. With no items, the
			// fields keep their earlier values.
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				province = XMLfunctions.getValue(e, "Province");
				temperature = XMLfunctions.getValue(e, "Temperature");
				relatively = XMLfunctions.getValue(e, "Relatively");
				pressure = XMLfunctions.getValue(e, "Pressure");
				direction = XMLfunctions.getValue(e, "Direction");
				view = XMLfunctions.getValue(e, "View");
				air = XMLfunctions.getValue(e, "Air");
				rain = XMLfunctions.getValue(e, "Rain");
				clip = XMLfunctions.getValue(e, "Clip");
			}
		} catch (Exception ex) {
			// Failures are swallowed, so the screen shows whatever the fields held before.
			ex.toString();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both ids configure and return the same ProgressDialog object. Id 1 cannot be cancelled
		// by the user, while id 2 can.
		switch (id) {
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

	private void setDetail() {
		try {
			String detail = "";
			// Builds six labelled lines from the fields. An empty field leaves its label with
			// nothing after it.
			detail = "ความชื้นสัมพัทธ์ : " + relatively
					+ "\nความกดอากาศ : " + pressure + "\nทิศทางลม : "
					+ direction + "\nทัศนวิสัย : " + view
					+ "\nลักษณะอากาศ : " + air + "\nฝนสะสมวันนี้ : "
					+ rain;

			textProvince.setText(province);
			// Removes a unit word from the temperature and appends a fixed suffix.
			textDegree.setText(temperature.replace(
					"องศาเซลเซียส", "")+" \u0e4dc");
			// Each pair of spaces is replaced once, left to right, so both three and four spaces
			// become two.
			textDetail.setText(detail.replace("  ", " "));
		} catch (Exception e) {
		}
	}

	private void loadVideo() {
		try {
			// A clip value containing http is used as is, otherwise a fixed stream is played.
			// strClip is kept so onCompletion can replay it.
			if (clip.contains("http"))
				strClip = clip;
			else
				strClip = "http://203.0.113.10:1935/tv360/_definst_/mp4:weather/cloudy.mp4/playlist.m3u8";
			Uri videouri = Uri.parse(strClip);
			videoView.setVideoURI(videouri);
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed outside the try, so the loading dialog closes even if playback setup throws.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			// Replay the same clip when it ends
			Uri videouri = Uri.parse(strClip);
			videoView.setVideoURI(videouri);
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// GA
			tracker = GoogleAnalyticsTracker.getInstance();
			// tracker is set here and stopped in onPause, which follows onResume in the lifecycle.
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Home", "TV360");
			tracker.trackPageView("/Home");
			// The first resume shows the splash, which loads data after its delay. Later resumes
			// reload data directly, with or without video. isFirstRun is an instance field, so a
			// recreated activity shows the splash again.
			if (!isFirstRun) {
				setSplash();
				isFirstRun = true;
			} else {
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The video only plays when isShowVDO is true, so only then is it paused.
			if (isShowVDO) {
				videoView.pause();
			}
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setSplash() {
		try {
			final LinearLayout linear = (LinearLayout) findViewById(R.id.mainLinear);
			final ImageView imgSplash = (ImageView) findViewById(R.id.imgSplash);
			linear.setVisibility(View.INVISIBLE);
			// The handler is created on the UI thread, so after 3000 ms the runnable runs there:
			// it removes the splash, shows the main layout and starts loading.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imgSplash.setVisibility(View.GONE);
					linear.setVisibility(View.VISIBLE);
					loadData();
				}
			}, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
