/*
 * Plays a video stream passed in by the launching intent, optionally after a preroll clip.
 * onCreate reads the "url", "preroll" and "duration" extras and then calls setVideo, unless the
 * device is older than Honeycomb, in which case it shows a dialog and finishes. When a preroll is
 * given, it plays without a media controller while a background thread waits "duration" seconds
 * and may reveal a skip button. Either the skip button or onCompletion switches the view to the
 * main url with a controller. onPause pauses and drops the VideoView reference and ends the
 * analytics session; onResume takes the view again, restarts it and opens a new session.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class LiveTV extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView videoView;
	private Button btnSkip;
	/**
	 * False only below Honeycomb; it decides between setVideo and the dialog in onCreate, and
	 * gates the restart in onResume.
	 */
	private Boolean isShowVDO = true;
	/**
	 * If the intent has no extras bundle, getExtras() returns null and the call throws, so the
	 * catch keeps these "" defaults; a missing key instead stores null.
	 */
	private String url = "", preroll = "", duration = "";
	private GoogleAnalyticsTracker tracker;
	
	private DisplayMetrics displaymetrics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livetv);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			isShowVDO = false;
		}

		try {
			url = getIntent().getExtras().getString("url");
			preroll = getIntent().getExtras().getString("preroll");
			duration = getIntent().getExtras().getString("duration");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		final Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing and dropping the reference before finish() leaves onPause nothing to
				// pause again.
				if (videoView != null) {
					videoView.pause();
					videoView = null;
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		//set back button background
		if(displaymetrics.widthPixels<=480){
			back.setBackgroundResource(R.drawable.btnback2);
		}

		btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {					
					// Does the same switch as onCompletion, but cuts the preroll short; the
					// controller comes back so the main stream can be controlled.
					btnSkip.setVisibility(View.INVISIBLE);
					videoView.pause();
					videoView.setMediaController(new MediaController(LiveTV.this));
					// Only spaces are escaped, because Uri.parse does not encode them; for example
					// "live tv.m3u8" becomes "live%20tv.m3u8".
					Uri videouri = Uri.parse(url.replaceAll(" ", "%20"));
					videoView.setVideoURI(videouri);
					videoView.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		if (isShowVDO) {
			setVideo();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your device is not support this video.")
					.setCancelable(true)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							});
			AlertDialog alert = builder.create();

			alert.show();
		}

	}

	private void setVideo() {
		try {
			videoView = (VideoView) findViewById(R.id.videoView1);
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// video is ready for playback
				}
			});

			// "#" or "" means no preroll; a null preroll makes equals throw, the outer catch
			// swallows it and nothing plays.
			if (!preroll.equals("#") && !preroll.equals("")) {
				// The preroll runs with no controller; it is restored when the view switches to
				// url.
				videoView.setMediaController(null);
				Uri videouri = Uri.parse(preroll.replaceAll(" ", "%20"));
				// The completion listener is registered only in this branch, so without a preroll
				// onCompletion is never called.
				videoView.setOnCompletionListener(this);
				videoView.setVideoURI(videouri);
				videoView.start();
				
				//prepare showing skip button
				new Thread(new Runnable() {
											
					@Override
					public void run() {
						try{
							showSkipButton();
						}catch(Exception e){
							e.toString();
						}
					}						
			    }).start();
			} else {
				Uri videouri = Uri.parse(url.replaceAll(" ", "%20"));
				videoView.setVideoURI(videouri);
				videoView.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Show skip button
	private void showSkipButton(){
		try{
			// duration is in seconds; for example "5" waits 5000 ms, and skip shows if the
			// preroll has played that long. A non-numeric value throws, and the skip button
			// never appears.
			final int sleepDuration = Integer.parseInt(duration);
			Thread.sleep(sleepDuration * 1000);
			// View changes must happen on the UI thread, so the check is posted back there.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {								
					try {							
							// If buffering delayed the preroll and it has played less than the
							// wait, the button stays hidden and the check is never repeated.
							if (videoView.getCurrentPosition() >= sleepDuration * 1000) {											
								btnSkip.setVisibility(View.VISIBLE);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}							
				}
				
			});
		}catch(NumberFormatException e){
			e.printStackTrace();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Back from a pause, which dropped the reference: the video plays on.
			if (videoView == null && isShowVDO) {
				videoView = (VideoView) findViewById(R.id.videoView1);
				videoView.start();
			}
			// A session opens on every resume and is closed in onPause, so each visible period is
			// tracked separately.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-0000000-0", 10, LiveTV.this);
			
			tracker.setCustomVar(1, "Live TV", "TV360") ;
			tracker.trackPageView("/Live TV");		

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The reference is dropped here and taken again in onResume.
			if (videoView != null) {
				videoView.pause();
				videoView = null;
			}

			System.gc();
			tracker.stopSession();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// With a preroll of "" or a real clip this switches to url; with "#" nothing happens.
		if(!preroll.equals("#")){
			videoView.setMediaController(new MediaController(this));
			btnSkip.setVisibility(View.INVISIBLE);
			Uri videouri = Uri.parse(url.replaceAll(" ", "%20"));
			videoView.setVideoURI(videouri);
			videoView.start();	
		}
	}

}
