/*
 * Shows one weather feed entry as an HTML page in a WebView. The entry's title and feed URL arrive
 * as intent extras. After a connectivity check, a background task downloads the feed and converts
 * its bytes from TIS-620 to UTF-8. convertXML then walks the items and stores the raw description
 * text in htmlText, and setPage wraps the prefixed title and htmlText in a small HTML page.
 * onResume also starts an analytics session and hands a banner feed address to Banner; onPause
 * stops the session.
 */
package com.seltelor.tv360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("HandlerLeak")
public class WeatherDetail extends Activity {
	private GoogleAnalyticsTracker tracker;
	private ImageView imageHeader;
	private ProgressDialog dialog = null;
	private String link;
	private DisplayMetrics displaymetrics;
	/**
	 * Raw description text of the last item that convertXML read; setPage reads it, so convertXML
	 * must run first.
	 */
	private String htmlText;
	private Banner banner = new Banner();
	private ImageButton btnBanner;
	/**
	 * A fixed prefix followed by the title extra, used as the page heading.
	 */
	private String title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weatherdetail);
		btnBanner = (ImageButton) findViewById(R.id.btnBanner);
		// The title extra is set by the list screen's button for the chosen entry.
		title = "พยากรณ์อากาศ" + getIntent().getExtras().getString("title");
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Button back = (Button) findViewById(R.id.btnBack);
		back.setOnClickListener(new View.OnClickListener() {
			// Returns RESULT_OK with an empty intent and closes the screen.
			public void onClick(View view) {		
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		imageHeader = (ImageView) findViewById(R.id.imageHeader);
		// On screens 320 pixels wide or narrower the header is fixed at 60 pixels and the back
		// button uses a different drawable.
		if (displaymetrics.widthPixels <= 320) {
			try {
				android.widget.LinearLayout.LayoutParams paramHeader = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 60);
				imageHeader.setLayoutParams(paramHeader);
				back.setBackgroundResource(R.drawable.btnback2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog = new ProgressDialog(this);

		try {
			// If the extras bundle is missing, this throws and the screen closes with RESULT_OK.
			link = getIntent().getExtras().getString("url");
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			// The custom variable and the page path use the same prefix plus title extra as the
			// heading.
			tracker.setCustomVar(1, "พยากรณ์อากาศ"
					+ getIntent().getExtras().getString("title"), "TV360");
			tracker.trackPageView("/พยากรณ์อากาศ"
					+ getIntent().getExtras().getString("title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// On every resume, Banner is given the screen metrics, the banner button and a fixed
			// feed address.
			banner.setObject(displaymetrics, btnBanner,
					"http://www.newsportal.example/tv360/rss/banner/android/main_detail_banner.xml");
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
			// With no active network this returns null, so the call throws and the catch shows the
			// alert; a network that exists but is not connected shows dialog 2.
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
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WeatherDetail.this);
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

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void setPage(String content) {
		try {
			final String html = "<html><body><h3>" + title + "</h3>"
					+ htmlText + "</body></html>";
			final String mime = "text/html";
			final String encoding = "utf-8";
			final WebView myWebView = (WebView) findViewById(R.id.webView);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.loadDataWithBaseURL(null, html, mime, encoding, null);
		} catch (Exception e) {
		}
	}

	/**
	 * For each description inside an item, keeps the raw text in htmlText and appends a copy
	 * without tags to the result. Each later item overwrites htmlText. On success the progress
	 * dialog is dismissed. On failure an alert shows the exception message and the method returns
	 * null.
	 */
	private String convertXML(String src) {
		int eventType;
		boolean flag = false;
		String result = "";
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
						result += "<item>";
						flag = true;
					} else if (name.equals("description") && flag) {
						String temp = parser.nextText();
						htmlText = temp;
						// strip tags and entities for the plain-text copy
						temp = temp.replaceAll("\\<.*?\\>|\\&.*?\\;", "");
						// The non-greedy patterns remove each tag and entity on its own:
						// "<b>Hot</b> &amp; humid" becomes "Hot  humid", with two spaces.
						result += "<description>" + temp;
					}
				}
				// nextText() leaves the parser on the closing tag, so the event type is read again
				if (parser.getEventType() == XmlPullParser.END_TAG) {
					final String name = parser.getName();
					if (name.equals("item")) {
						result += "</item>";
						flag = false;
					} else if (name.equals("description") && flag) {
						result += "</description>";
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

	/**
	 * Decodes the bytes as TIS-620 and re-encodes them as UTF-8. ASCII bytes stay single bytes,
	 * while a Thai character that takes one byte in TIS-620 takes three in UTF-8. If the runtime
	 * lacks the charset, this returns null.
	 */
	private byte[] convertTis620ToUTF8(byte[] value) {
		try {
			String theString = new String(value, "TIS620");
			value = theString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			value = null;
		}
		return value;
	}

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
					// Keep-alive is turned off process-wide, and each timeout is 3000 ms; a
					// timeout lands in the catch and gives null.
					System.setProperty("http.keepAlive", "false");
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setAllowUserInteraction(false);
					httpConn.setConnectTimeout(3000);
					httpConn.setReadTimeout(3000);
					httpConn.setInstanceFollowRedirects(true);
					httpConn.setRequestMethod("GET");
					httpConn.connect();
					int response = httpConn.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						in = httpConn.getInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int c = 0;

						// Copies the body one byte at a time until read returns -1.
						while ((c = in.read()) > -1) {
							baos.write(c);
						}

						byte[] data = baos.toByteArray();
						baos.close();
						in.close();
						// A null from the charset conversion makes the next line throw, so the
						// task yields null.
						data = convertTis620ToUTF8(data);
						// Decoded with the platform default charset, which on Android is UTF-8,
						// matching the conversion above.
						ret = new String(data);
						return ret;
					}
				}
			} catch (Exception e) {
			} finally {
				// Runs on every exit; if closing fails, null is returned in place of the text.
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
			try {
				// After a failure convertXML returns null, so replaceAll throws and the catch
				// leaves the page unloaded.
				String temp = convertXML(result);
				// Any ampersand the stripping left in place becomes &amp;.
				temp = temp.replaceAll("&", "&amp;");
				setPage(temp);
			} catch (Exception e) {
			}
		}
	}
}
