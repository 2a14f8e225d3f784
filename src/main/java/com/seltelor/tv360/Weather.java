/*
 * Shows weather feed entries as a list of buttons and opens a detail screen for the one tapped. On
 * creation it checks connectivity, shows a progress dialog and starts a background download of a
 * fixed RSS address. When the download finishes, convertXML cuts the text down to item titles and
 * links, setXML parses that into FeedObject entries, and setPage adds one button per entry. Each
 * button passes its entry's title and link to WeatherDetail as intent extras. An analytics session
 * is started in onResume and stopped in onPause.
 */
package com.seltelor.tv360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class Weather extends Activity {
	// Assigned in onResume and read in onPause to end the session.
	private GoogleAnalyticsTracker tracker;
	private LinearLayout linearItem;
	// Replaced with a new list on every setXML call and filled in feed order.
	private ArrayList<FeedObject> objects;
	// The one progress dialog that onCreateDialog returns for both ids and that convertXML
	// dismisses.
	private ProgressDialog dialog = null;
	private String link;
	private DisplayMetrics displaymetrics;
	private ImageView imageHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		dialog = new ProgressDialog(this);
		linearItem=(LinearLayout)findViewById(R.id.linearItem);
		imageHeader=(ImageView)findViewById(R.id.imageHeader);
		// Screens 320 pixels wide or narrower get a fixed header height of 60 pixels.
		if (displaymetrics.widthPixels <= 320) {
			try {
				android.widget.LinearLayout.LayoutParams paramHeader = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 60);
				imageHeader.setLayoutParams(paramHeader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		link="http://www.newsportal.example/tv360/rss/main.rss";
		// Needs link to be set, since the task downloads whatever link holds at this point.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Weather", "TV360");
			tracker.trackPageView("/Weather");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			System.gc();
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, so the call throws and
			// the catch below shows the alert. A network that exists but is not connected reaches
			// showDialog(2) instead.
			Boolean isconnected = cm.getActiveNetworkInfo()
					.isConnectedOrConnecting();
			if (isconnected) {
				showDialog(1);
				DownloadWebPageTask task = new DownloadWebPageTask();
				task.execute(new String[] { link });
			} else {
				showDialog(2);
			}
		} catch (Exception e) {
			// The alert's OK button opens the home screen and finishes this activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(Weather.this);
			builder.setMessage("No internet connection connection")
					.setCancelable(true)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, int id) {
									dialog.cancel();
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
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

	@SuppressLint("InlinedApi")
	private void setPage(String xml) {
		try {
			// setXML returns null when parsing fails; size() then throws and the empty catch
			// leaves the list without buttons.
			final ArrayList<FeedObject> feedObject = setXML(xml);
			Button itemButton;
			// One LayoutParams instance is shared by every button: full width, wrapped height,
			// 20-pixel margins left, top and right, and none below.
			android.widget.LinearLayout.LayoutParams paramButton = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramButton.setMargins(20,20,20,0);
			for (int i = 0; i < feedObject.size(); i++) {
				itemButton = new Button(this);
				// The id is the entry's index, which the click listener uses to find the entry
				// again; the third button has id 2 and opens feedObject.get(2).
				itemButton.setId(i);
				itemButton.setText(feedObject.get(i).getTitle());
				itemButton.setTextSize(20);
				itemButton.setTextColor(Color.WHITE);
				itemButton.setBackgroundColor(Color.BLACK);
				// An alpha of 100 out of 255 makes the black background partly transparent.
				itemButton.getBackground().setAlpha(100);
				itemButton.setLayoutParams(paramButton);
				itemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// WeatherDetail reads these extras under the keys title and url.
						Intent i = new Intent(v.getContext(), WeatherDetail.class);
						i.putExtra("title", feedObject.get(v.getId()).getTitle());
						i.putExtra("url", feedObject.get(v.getId()).getLink());
						startActivity(i);
					}
				});
				linearItem.addView(itemButton);
			}
		} catch (Exception e) {
		}
	}

	// Parses XML into FeedObject entries. An item start tag creates a new entry, title and link
	// start tags fill it with their text, and an item end tag appends it to objects. Its input is
	// convertXML's output, where title and link only appear after an item tag, so temp is set
	// before any title or link is read. Returns null if parsing throws.
	private ArrayList<FeedObject> setXML(String src) {
		int eventType;
		FeedObject temp = null;
		objects = new ArrayList<FeedObject>();
		try {
			KXmlParser parser = new KXmlParser();
			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(src.getBytes("UTF-8")));
			parser.setInput(isr);

			while (parser.next() != XmlPullParser.END_DOCUMENT) {

				eventType = parser.getEventType();
				if (eventType == XmlPullParser.START_TAG) {
					final String name = parser.getName();
					if (name.equals("item")) {
						temp = new FeedObject();
					} else if (name.equals("title")) {
						temp.setTitle(parser.nextText());
					} else if (name.equals("link")) {
						temp.setLink(parser.nextText());
					}
				}
				// After nextText the parser already sits on the matching end tag, so the event
				// type is fetched again instead of reusing eventType.
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					final String name = parser.getName();
					if (name.equals("item")) {
						objects.add(temp);
					}
				}
			}
			return objects;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Rebuilds the feed as a string holding only item, title and link elements; flag keeps title
	// and link only while inside an item, so the channel's own title is dropped. Text is escaped
	// with htmlEncode so that it parses again in setXML: an item titled "Rain & wind" with link L
	// becomes "<item><title>Rain &amp; wind</title><link>L</link></item>". On success the progress
	// dialog is dismissed. On failure an alert shows the exception message, its Ok button
	// dismisses the progress dialog, and the method returns null.
	private String convertXML(String src) {
		int eventType;
		boolean flag = false;
		String result="";
		try {
			KXmlParser parser = new KXmlParser();
			InputStreamReader isr = new InputStreamReader(
					new ByteArrayInputStream(src.getBytes("UTF-8")));
			parser.setInput(isr);

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				eventType = parser.getEventType();
				if (eventType == XmlPullParser.START_TAG) {
					final String name = parser.getName();
					if (name.equals("item")) {
						result+="<item>";
						flag=true;
					} else if (name.equals("title")&&flag) {
						result+="<title>"+TextUtils.htmlEncode(parser.nextText());
					} else if (name.equals("link")&&flag) {
						result+="<link>"+TextUtils.htmlEncode(parser.nextText());
					}
				}
				// nextText() leaves the parser on the closing tag, so the event type is read again
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					final String name = parser.getName();
					if (name.equals("item")) {
						result+="</item>";
						flag=false;
					}else if(name.equals("title")&&flag){
						result+="</title>";
					}else if(name.equals("link")&&flag){
						result+="</link>";
					}
				}
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			return result;
		} catch (Exception e) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(e.getMessage());
			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			alertbox.show();
		}

		return null;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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

	// Fetches the first URL as text on a background thread, then passes the result through
	// convertXML and setPage on the UI thread.
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String ret = null;
			URLConnection conn = null;
			InputStream in = null;
			try {
				URL url = new URL(urls[0]);
				conn = url.openConnection();
				if (conn instanceof HttpURLConnection) {
					// Keep-alive is turned off for the whole process through this system property
					// before connecting.
					System.setProperty("http.keepAlive", "false");
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setAllowUserInteraction(false);
					// Connecting and reading each time out after 3000 ms; a timeout lands in the
					// catch and the result is null.
					httpConn.setConnectTimeout(3000);
					httpConn.setReadTimeout(3000);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					int response = httpConn.getResponseCode();
					// Only a 200 response is read. Any other status, a non-HTTP connection or an
					// exception returns null.
					if (response == HttpURLConnection.HTTP_OK) {
						in = httpConn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int c = 0;

						// Copies the body one byte at a time until read returns -1 at the end of
						// the stream.
						while ((c = in.read()) > -1) {
							baos.write(c);
						}

						byte[] data = baos.toByteArray();
						baos.close();
						in.close();

						// The bytes are decoded with the platform default charset.
						ret = new String(data);
						return ret;
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs on every exit. If closing fails, null is returned in place of the
				// downloaded text.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						return null;
					}
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(final String result) {
			// A null download makes convertXML throw inside its own try, so its alert appears, and
			// setPage then receives null and adds no buttons.
			setPage(convertXML(result));
		}
	}
}
