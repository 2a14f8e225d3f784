/*
 * Plays one video chosen in the list, with an optional preroll first, and offers back and share
 * buttons. onCreate reads title, link, video URL, preroll URL and skip delay from the intent
 * extras. Below Honeycomb it shows an alert and finishes; otherwise setVideo starts playback. When
 * a preroll plays, a background thread shows the skip button after the delay, and either the skip
 * button or onCompletion switches to the main video. onPause pauses playback and drops the view
 * reference, and onResume fetches it again and restarts it.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class RerunDetail extends Activity implements
		MediaPlayer.OnCompletionListener {
	private ImageView imageHeader;
	private Button btnSkip;
	private String title = "";
	private String link = "";
	private String url = "";
	private String preroll = "";
	private String duration = "";
	/**
	 * Set to false below Honeycomb; it decides between playing and the unsupported-device alert,
	 * and whether onResume restarts playback.
	 */
	private Boolean isShowVDO = true;
	private GoogleAnalyticsTracker tracker;
	private VideoView videoView;
	private DisplayMetrics displaymetrics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rerundetail);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			isShowVDO = false;
		}
		try{
			// If the extras bundle is missing, the exception is printed and the fields keep their
			// empty-string defaults.
			title = this.getIntent().getExtras().getString("title");
			link = this.getIntent().getExtras().getString("link");
			url = this.getIntent().getExtras().getString("url");
			preroll = this.getIntent().getExtras().getString("preroll");
			duration = this.getIntent().getExtras().getString("duration");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (videoView != null) {
						videoView.pause();
						// The view is paused and its reference dropped, as in onPause, before the
						// result is set and the activity finishes.
						videoView = null;
					}
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		Button share = (Button) findViewById(R.id.btnShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Shares the title as subject and the link as body through a system chooser.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							title);
					intent.putExtra(android.content.Intent.EXTRA_TEXT,
							link);
					startActivity(Intent.createChooser(intent, "Share"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
		imageHeader = (ImageView) findViewById(R.id.imageHeader);
		// Screens at most 480 px wide get a 60 px header and the alternate back drawable.
		if (displaymetrics.widthPixels <= 480) {
			LinearLayout.LayoutParams paramHeader;
			paramHeader = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 60);

			imageHeader.setLayoutParams(paramHeader);
			back.setBackgroundResource(R.drawable.btnback2);
		}
		btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Skipping hides the button and replaces the preroll with the main video, which
					// is not started again when it ends. Spaces are encoded as %20.
					btnSkip.setVisibility(View.INVISIBLE);
					// The skip button stays hidden until showSkipButton reveals it, so this runs
					// only while a preroll plays and videoView is set.
					videoView.pause();
					videoView.setOnCompletionListener(null);
					videoView.setMediaController(new MediaController(
							RerunDetail.this));
					Uri videouri = Uri.parse(url.replaceAll(" ", "%20"));
					videoView.setVideoURI(videouri);
					videoView.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		if (isShowVDO) {
			setVideo();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your device is not support this video.")
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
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

	/**
	 * A preroll value of "#" or empty means there is no preroll, and the main URL plays at once
	 * with a media controller.
	 */
	private void setVideo() {
		try {
			videoView = (VideoView) findViewById(R.id.videoView1);
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {

				}
			});
			// Play the preroll first; the main video starts on completion or skip
			if (!preroll.equals("#") && !preroll.equals("")) {
				// No controller is shown during the preroll, so it cannot be seeked or paused from
				// the controls.
				videoView.setMediaController(null);
				Uri videouri = Uri.parse(preroll.replaceAll(" ", "%20"));
				videoView.setOnCompletionListener(this);
				videoView.setVideoURI(videouri);
				videoView.start();
				// showSkipButton sleeps, so it runs on its own thread and posts the button change
				// back to the UI thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							showSkipButton();
						} catch (Exception ex) {
							ex.toString();
						}
					}
				}).start();
			} else {
				Uri videouri = Uri.parse(url.replaceAll(" ", "%20"));
				videoView.setVideoURI(videouri);
				videoView.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Waits "duration" seconds, then shows the skip button
	private void showSkipButton() {
		// A missing or non-numeric duration makes parseInt throw NumberFormatException, so the
		// button is never shown.
		try {
			final int sleepDuration = Integer.parseInt(duration);
			Thread.sleep(sleepDuration * 1000);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// getCurrentPosition is in milliseconds. With duration "5", the thread
						// sleeps 5000 ms and then checks position >= 5000 ms.
						if (videoView.getCurrentPosition() >= sleepDuration * 1000) {
							btnSkip.setVisibility(Button.VISIBLE);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Back from a pause, which dropped the reference: the video plays on.
			if (videoView == null && isShowVDO) {
				// This fetches the same view from the layout and starts it; the path is skipped on
				// the first resume because setVideo has already set videoView.
				videoView = (VideoView) findViewById(R.id.videoView1);
				videoView.start();
			}
			// A new analytics session starts on every resume; onPause stops it.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Rerun Detail", "TV360");
			tracker.trackPageView("/Rerun Detail");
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
			// tracker is null if onResume threw before assigning it, and the exception is caught.
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		try {
			// This listener is set only in the preroll branch, and is removed once the main
			// video starts, so the main video is not started again when it ends.
			if (!preroll.equals("#")) {
				// The main video gets a media controller, which the preroll did not have, and the
				// skip button is hidden again.
				videoView.setOnCompletionListener(null);
				videoView.setMediaController(new MediaController(this));
				btnSkip.setVisibility(Button.INVISIBLE);
				Uri videouri = Uri.parse(url.replaceAll(" ", "%20"));
				videoView.setVideoURI(videouri);
				videoView.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
