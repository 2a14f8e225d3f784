/*
 * Shows a randomly chosen banner image on a supplied button and opens that banner's link when the
 * button is tapped. setObject starts the chain. An AsyncTask fetches and parses the XML item list
 * in the background. Its completion on the UI thread calls setPage when any item was found. A
 * worker thread then downloads and scales one image and sets up the click handler, and setImage
 * hands the bitmap back to the UI thread.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Banner extends Activity {
	/**
	 * Filled by loadBanner in step with banner_link, one entry per XML item, so one index names
	 * both an image and its link.
	 */
	private ArrayList<String> banner_image;
	private ArrayList<String> banner_link;
	private ImageButton btnBanner;
	private DisplayMetrics displaymetrics;
	private Bitmap bitmap;
	private String link = "";

	/**
	 * Set on the download thread and read later by the click handler, so a tap opens the link of
	 * the image that was picked.
	 */
	private int randomNum = 0;

	/**
	 * Every later step reads the metrics, button and link stored here, so they are assigned before
	 * the task starts.
	 */
	public void setObject(DisplayMetrics displaymetrics, ImageButton btnBanner,
			String link) {
		try {
			this.displaymetrics = displaymetrics;
			this.btnBanner = btnBanner;
			this.link = link;
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute(this.link);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Results go into the shared list fields, not the return value, which is always null.
			loadBanner(urls[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and skips setPage when parsing failed or found no items, so
			// the random pick always has at least one item.
			if (banner_image != null && banner_image.size() > 0)
				setPage();
		}
	}

	private void setPage() {
		try {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						Random r = new Random();
						// Example: with 3 items, nextInt(3) yields 0, 1 or 2.
						randomNum = r.nextInt(banner_image.size());
						URL url = new URL(banner_image.get(randomNum));
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
						conn.disconnect();
						// Content that is no image leaves the button untouched.
						if (bitmap == null)
							return;
						// The sizes are passed as (height, width). For widths 480–719, a 640 px
						// wide image becomes 640 × ((640/16)*2) = 80 px high. Narrower screens
						// get a 40 px high banner.
						if ((displaymetrics.widthPixels < 720)
								&& (displaymetrics.widthPixels >= 480)) {
							bitmap = getResizedBitmap(bitmap,
									(bitmap.getWidth() / 16) * 2,
									bitmap.getWidth());
						} else if (displaymetrics.widthPixels < 480) {
							bitmap = getResizedBitmap(bitmap, 40,
									bitmap.getWidth());
						} else {
							// Screens 720 px and wider get a fixed 640 × 120 image, whatever the
							// source size.
							bitmap = getResizedBitmap(bitmap, 120, 640);
						}
						// The listener reads randomNum at tap time, so it follows the latest pick.
						btnBanner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Uri uriUrl = Uri.parse(banner_link
											.get(randomNum));
									Intent launchBrowser = new Intent(
											Intent.ACTION_VIEW, uriUrl);
									v.getContext().startActivity(launchBrowser);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						setImage();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			// The download runs on its own thread because setPage is called from onPostExecute on
			// the UI thread.
			new Thread(r).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Views are updated on the UI thread. The field is then cleared so that only the button holds
	 * the bitmap.
	 */
	private void setImage() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					btnBanner.setImageBitmap(bitmap);
					bitmap = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each call replaces both lists. Failures are swallowed and leave the lists null or partly
	 * filled, which onPostExecute checks for.
	 */
	private void loadBanner(String url) {
		try {
			String xml = XMLfunctions.getXML(url);
			Document doc = XMLfunctions.XMLfromString(xml);
			NodeList nodes = doc.getElementsByTagName("item");
			banner_image = new ArrayList<String>();
			banner_link = new ArrayList<String>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				banner_image.add(XMLfunctions.getValue(e, "image"));
				banner_link.add(XMLfunctions.getValue(e, "link"));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Scales the whole bitmap with separate x and y factors. Example: a 320 × 40 source sent as
	 * (80, 640) gets factors 2.0 and 2.0. Returns null if scaling throws.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		Bitmap resizedBitmap = null;
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
			// "RECREATE" THE NEW BITMAP
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);
		} catch (Exception e) {
		}
		return resizedBitmap;
	}

}
