/*
 * Shows a scrollable list of video rows built from a remote XML feed, and opens a detail screen
 * when a row is tapped. loadData checks connectivity, shows a progress dialog and starts
 * DownloadWebPageTask, which fetches the feed on a background thread. On the UI thread, convertXML
 * keeps only the item fields. A plain thread then runs loadImage, which parses them with setXML
 * into FeedObject entries and hands them to setPage. setPage posts row creation back to the UI
 * thread and dismisses the progress dialog.
 */
package com.seltelor.tv360;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("HandlerLeak")
public class Rerun extends Activity {
	/**
	 * One ProgressDialog serves both dialog ids in onCreateDialog; setPage and the convertXML
	 * error alert dismiss it.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Replaced with a new list on every setXML call; rows are built from the list passed to
	 * setPage, not read back from this field.
	 */
	private ArrayList<FeedObject> objects;
	private String link;
	private LinearLayout linearItem;
	private ImageView imageHeader;
	private ImageLoader imageLoader;
	/**
	 * Pixel height of each row's click button in setPage: 90 by default, 72 when the screen is at
	 * most 320 px wide.
	 */
	private int imgHeight = 90;
	private GoogleAnalyticsTracker tracker;
	private Banner banner = new Banner();
	private DisplayMetrics displaymetrics;
	/**
	 * Passed to the banner in onResume on every resume.
	 */
	private ImageButton btnBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rerun);
		btnBanner = (ImageButton) findViewById(R.id.btnBanner);
		imageLoader = new ImageLoader(this.getApplicationContext());
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		dialog = new ProgressDialog(this);
		linearItem = (LinearLayout) findViewById(R.id.linearItem);
		imageHeader = (ImageView) findViewById(R.id.imageHeader);
		Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Rows are appended to linearItem on each load, so clearing first keeps a
					// refresh from showing every item twice.
					linearItem.removeAllViews();
					System.gc();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				loadData();
			}
		});
		// On narrow screens the header is 60 px high and the refresh button 30x30 px; the -40 left
		// margin pulls the button back over the header's right end.
		if (displaymetrics.widthPixels <= 320) {
			try {
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 60);
				LinearLayout.LayoutParams paramRefresh = new LinearLayout.LayoutParams(
						30, 30);
				paramRefresh.setMargins(-40, 0, 0, 0);
				imageHeader.setLayoutParams(paramHeader);
				btnRefresh.setLayoutParams(paramRefresh);
				imgHeight = 72;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		link = "http://www.news-portal.example/rss2/get_video.php?video_id=21";
		// The first load starts on creation; the refresh button repeats it with the same link.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// An analytics session is started on each resume and stopped in onPause.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Rerun", "TV360");
			tracker.trackPageView("/Rerun");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// The banner is set up again on each resume, after the tracker; a failure here is only
			// printed.
			banner.setObject(displaymetrics, btnBanner, "http://www.news-portal.example/tv360/rss/banner/android/rerun_banner.xml");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			System.gc();
			// tracker is still null if the session setup in onResume threw, so this call can throw
			// and land in the catch.
			tracker.stopSession();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts a download only when a network is connected or connecting, showing dialog 1 first;
	 * otherwise it shows dialog 2. When no network is active, getActiveNetworkInfo returns null,
	 * so the call throws and the catch shows an alert whose OK button opens the home screen and
	 * finishes this activity.
	 */
	private void loadData() {
		try {
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Boolean isconnected = cm.getActiveNetworkInfo()
					.isConnectedOrConnecting();

			if (isconnected == true) {
				showDialog(1);
				DownloadWebPageTask task = new DownloadWebPageTask();
				task.execute(new String[] { link });
			} else {
				this.showDialog(2);
			}
		} catch (Exception e) {
			android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
					this);
			alert.setMessage("No internet connection connection")
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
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
			AlertDialog alertbox = alert.create();
			alertbox.show();
		}
	}

	/**
	 * doInBackground runs on a worker thread and returns the raw feed text, or null; onPostExecute
	 * then runs on the UI thread.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String response = null;
			InputStream in = null;
			URLConnection conn = null;
			try {
				URL url = new URL(urls[0]);
				conn = url.openConnection();
				if (conn instanceof HttpURLConnection) {
					// This property is process-wide, so it turns off HTTP keep-alive for every
					// later connection in the app, not only this one.
					System.setProperty("http.keepAlive", "false");
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setAllowUserInteraction(false);
					// Connecting and each read give up after 3000 ms; the exception is swallowed
					// and the result stays null.
					httpConn.setConnectTimeout(3000);
					httpConn.setReadTimeout(3000);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					int response_code = httpConn.getResponseCode();
					// Only a 200 reply yields text. Other status codes, a non-HTTP URL, timeouts
					// and any exception all leave response null.
					if (response_code == HttpURLConnection.HTTP_OK) {
						in = httpConn.getInputStream();
						int count;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The body is read one byte at a time into memory until read returns -1.
						while ((count = in.read()) > -1)
							baos.write(count);
						byte[] data = baos.toByteArray();
						baos.close();
						in.close();
						// Decoded with the platform default charset; setXML and convertXML turn
						// the text back into UTF-8 bytes before parsing.
						response = new String(data);
					}
				}
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						return null;
					}
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result makes convertXML show its alert and return null; setXML then
				// returns null and setPage adds no rows.
				final String tmp = convertXML(result);
				// setXML and the row data are handled off the UI thread; setPage hands the view
				// work back through runOnUiThread.
				Thread bgThread = new Thread(new Runnable() {
					public void run() {
						try {
							loadImage(tmp);
						} catch (Exception ex) {
						}
					}
				});
				bgThread.start();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Parses the trimmed XML and passes the result, which may be null, to setPage; it runs on the
	 * plain thread started in onPostExecute.
	 */
	private void loadImage(String xml) {
		try {
			ArrayList<FeedObject> feedObjectList = setXML(xml);
			setPage(feedObjectList, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each row is a translucent white FrameLayout holding an image and a text line, a transparent
	 * full-width button on top that catches taps, and a 1 px dark gray divider. All rows share the
	 * same layout param objects.
	 */
	private void setPage(final ArrayList<FeedObject> feedObject,
			final Rerun context) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null list comes from a failed parse; the view is left unchanged.
					if (feedObject == null)
						return;
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					param.setMargins(0, 0, 0, 0);
					LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, imgHeight);
					LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					paramText.setMargins(5, 3, 0, 0);
					paramText.gravity = Gravity.CENTER_VERTICAL;
					LinearLayout.LayoutParams paramImg = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					paramImg.gravity = Gravity.CENTER_VERTICAL;
					LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, 1);
					paramLine.setMargins(0, 0, 0, 0);
					for (int i = 0; i < feedObject.size(); i++) {
						FrameLayout tempFrame = new FrameLayout(context);
						tempFrame.setBackgroundColor(Color.WHITE);
						tempFrame.getBackground().setAlpha(120);
						LinearLayout tempLinear = new LinearLayout(context);
						tempLinear.setOrientation(LinearLayout.HORIZONTAL);
						tempLinear.setLayoutParams(param);
						// Transparent button laid over the row to catch clicks; its id is the item index
						Button itemButton = new Button(context);
						itemButton.setLayoutParams(paramButton);
						itemButton.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						itemButton.setHeight(90);
						// Button ids run 0..size-1, so the click handler can use v.getId() to
						// index feedObject and pass that item's fields to RerunDetail.
						itemButton.setId(i);
						itemButton.setBackgroundColor(Color.TRANSPARENT);
						itemButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent().setClass(
										v.getContext(), RerunDetail.class);
								i.putExtra("title", feedObject.get(v.getId())
										.getTitle());
								i.putExtra("link", feedObject.get(v.getId())
										.getLink());
								i.putExtra("url", feedObject.get(v.getId())
										.getVideoUrl());
								i.putExtra("preroll", feedObject.get(v.getId())
										.getPreroll());
								i.putExtra("duration", feedObject.get(v.getId())
										.getDuration());
								startActivity(i);
							}
						});
						ImageView img = new ImageView(context);
						imageLoader.DisplayImage(feedObject.get(i).getImage(),
								img);
						img.setLayoutParams(paramImg);
						TextView text = new TextView(context);
						text.setLayoutParams(paramText);
						text.setTextSize(15);
						text.setLines(2);
						text.setText(feedObject.get(i).getTitle());
						text.setLines(3);
						// The text ends up as the title, a line break, then the on-air date.
						text.setText(text.getText() + "\n"
								+ feedObject.get(i).getDate());
						text.setTextColor(Color.DKGRAY);
						LinearLayout linearLine = new LinearLayout(context);
						linearLine.setBackgroundColor(Color.DKGRAY);
						linearLine.setLayoutParams(paramLine);
						tempLinear.addView(img);
						tempLinear.addView(text);
						tempFrame.addView(tempLinear);
						tempFrame.addView(itemButton);
						tempFrame.addView(linearLine);
						linearItem.addView(tempFrame);
					}
				}
			});
			// The dismiss is called right after the row work is posted, so the dialog may close
			// before the rows are on screen.
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception ex) {
			ex.toString();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Parses convertXML output into FeedObject entries, one per item end tag. Fields are set on
	 * the entry most recently opened by an item tag; convertXML writes field tags only inside
	 * items, so temp is set by then. After nextText the parser sits on the field's END_TAG, so the
	 * END_TAG check in the same pass sees it; only an item end tag adds the entry. Any exception
	 * makes the method return null, dropping the whole list.
	 */
	private ArrayList<FeedObject> setXML(String src) {
		objects = new ArrayList<FeedObject>();
		try {
			KXmlParser parser = new KXmlParser();
			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(src.getBytes("UTF-8")));
			parser.setInput(isr);
			FeedObject temp = null;
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						temp = new FeedObject();
					} else if (name.equals("title")) {
						temp.setTitle(parser.nextText());
					} else if (name.equals("date_onair")) {
						temp.setDate(parser.nextText());
					} else if (name.equals("video_url")) {
						temp.setVideoUrl(parser.nextText());
					} else if (name.equals("thumb")) {
						temp.setImage(parser.nextText());
					} else if (name.equals("duration")) {
						temp.setDuration(parser.nextText());
					} else if (name.equals("video_preroll")) {
						temp.setPreroll(parser.nextText());
					} else if (name.equals("link")) {
						temp.setLink(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						objects.add(temp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return objects;
	}

	// Rebuilds the feed as plain XML holding only the item fields
	private String convertXML(String src) {
		// nextText returns decoded text, so it is escaped again as it is written. For example,
		// <title>A &amp; B</title> is written back as <title>A &amp; B</title>.
		String result = "";
		// collect is true only between an item start tag and its end tag, so same-named tags
		// outside items, such as a channel title, are left out of the result.
		boolean collect = false;
		try {
			KXmlParser parser = new KXmlParser();
			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(src.getBytes("UTF-8")));
			parser.setInput(isr);
			// nextText leaves the parser on the field's END_TAG, so the END_TAG check in the same
			// pass writes the matching close tag.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						result = result + "<item>";
						collect = true;
					} else if (name.equals("title") && collect) {
						result = result + "<title>" + TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("date_onair") && collect) {
						result = result + "<date_onair>" + TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("video_url") && collect) {
						result = result + "<video_url>" + TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("thumb") && collect) {
						result = result + "<thumb>" + TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("duration") && collect) {
						result = result + "<duration>" + TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("video_preroll") && collect) {
						result = result + "<video_preroll>" + TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("link") && collect) {
						result = result + "<link>" + TextUtils.htmlEncode(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if (name.equals("item")) {
						result = result + "</item>";
						collect = false;
					} else if (name.equals("title") && collect) {
						result = result + "</title>";
					} else if (name.equals("date_onair") && collect) {
						result = result + "</date_onair>";
					} else if (name.equals("video_url") && collect) {
						result = result + "</video_url>";
					} else if (name.equals("thumb") && collect) {
						result = result + "</thumb>";
					} else if (name.equals("duration") && collect) {
						result = result + "</duration>";
					} else if (name.equals("video_preroll") && collect) {
						result = result + "</video_preroll>";
					} else if (name.equals("link") && collect) {
						result = result + "</link>";
					}
				}
			}
		} catch (Exception e) {
			// On any failure, including null input, an alert shows the exception message, its Ok
			// button dismisses the progress dialog, and null is returned.
			android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(
					this);
			alertbox.setMessage(e.getMessage());
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			alertbox.show();
			result = null;
		}
		return result;
	}

	/**
	 * Called by showDialog. Ids 1 and 2 both set up and return the one ProgressDialog: id 1 shows
	 * a loading message and cannot be canceled, id 2 shows an offline message and can be; any
	 * other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog idialog = null;
		switch (id) {
		case 1:
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			idialog = dialog;
			break;
		case 2:
			dialog.setMessage("No Internet Connection...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			idialog = dialog;
		}
		return idialog;
	}
}
