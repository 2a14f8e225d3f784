/*
 * Shows the items of a remote feed as tappable markers on a map. onCreate builds the views and
 * calls loadData, which shows progress dialog 1 and starts a DownloadWebPageTask. That task
 * fetches the feed text in the background, and onPostExecute passes the text through convertXML,
 * which keeps only item elements and their known fields, and then to setPage. setPage parses the
 * result with setXML into FeedObjects, adds one marker per item to a new overlay, moves or
 * refocuses the map and dismisses the dialog. The refresh button clears the map and repeats the
 * same path, and the saved Bundle carries the focused index from onSaveInstanceState to setPage.
 */
package com.seltelor.tv360;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.maps.OnSingleTapListener;
import com.readystatesoftware.maps.TapControlledMapView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Lint checks for handler leaks and newer-API constants are suppressed for the whole class.
 */
@SuppressLint({"HandlerLeak","InlinedApi"})
public class Map extends MapActivity implements Runnable {
	
	private GoogleAnalyticsTracker tracker;
	private DisplayMetrics displaymetrics;
	private ImageView imageHeader;
	
	private TapControlledMapView mapView;
	private List<Overlay> mapOverlays;
	private Drawable drawable;
	private SimpleItemizedOverlay itemizedOverlay;
	// Position of the feed's first item, which setPage animates to on a fresh start.
	private GeoPoint tmpPoint;
	
	// State passed to onCreate, kept because setPage runs only after the download finishes and
	// needs it to tell a fresh start (null) from a restore.
	private Bundle tmpBundle;
	
	// One ProgressDialog shared by both ids in onCreateDialog; setPage dismisses it when a load
	// ends.
	private ProgressDialog dialog=null;
	private ArrayList<FeedObject> objects;
	private String link;
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tmpBundle = savedInstanceState;
        setContentView(R.layout.map);
        
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      
        imageHeader = (ImageView) findViewById(R.id.imageHeader);
        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
		// Removing the old views and overlays first keeps a reload from stacking a second marker
		// overlay on the previous one, because setPage adds a new overlay on every load.
		btnRefresh.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				try {
					System.gc();
					mapView.removeAllViews();
					mapView.getOverlays().clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadData();
			}
		});
		// On screens 320 pixels wide or less, the header is held to 60 pixels high and the refresh
		// button shrinks to 30 by 30, its -40 left margin pulling it 40 pixels to the left.
		if(displaymetrics.widthPixels <= 320)
		{
			try {
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 60);
				LinearLayout.LayoutParams paramRefresh = new LinearLayout.LayoutParams(30, 30);
				paramRefresh.setMargins(-40, 0, 0, 0);
				imageHeader.setLayoutParams(paramHeader);
				btnRefresh.setLayoutParams(paramRefresh);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Created here, but configured and shown through onCreateDialog when loadData calls
		// showDialog(1).
		dialog = new ProgressDialog(this);
		
		mapView = (TapControlledMapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		// A single tap on the map closes all balloons; this relies on itemizedOverlay, which
		// setPage assigns once the first download returns.
		mapView.setOnSingleTapListener(new OnSingleTapListener() {
			
			public boolean onSingleTap(MotionEvent e) {
				itemizedOverlay.hideAllBalloons();
				return true;
			}
		});
		
		link = "http://www.news-feed.example/tv360/rss/map.rss";
		loadData();
        
    }
    
    // Starts one background download of link, whose result reaches setPage through onPostExecute.
    // The catch only sees failures while the task is being started: it shows an alert whose OK
    // button opens the home screen and finishes this activity. A failed download instead comes
    // back as null from doInBackground.
    private void loadData()
    {
    	try {
    		// Activity caches dialogs by id, so onCreateDialog runs only on the first
    		// showDialog(1); later calls show the same ProgressDialog again.
    		showDialog(1);
        	DownloadWebPageTask task = new DownloadWebPageTask();
            task.execute(new String[] { link });
		} 
    	catch (Exception e) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No internet connection connection")
			       .setCancelable(true)
			       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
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
	
    // Turns the filtered feed text into markers. A null or empty feed adds no overlay. The
    // dismissal sits after the try, so it also runs after either caught exception.
    private void setPage(String xml)
    {
    	try {
			ArrayList<FeedObject> feeds = setXML(xml);
			mapOverlays = mapView.getOverlays();
			drawable = this.getResources().getDrawable(R.drawable.marker);
			// A new overlay for each load; its balloon options are set before any item is added.
			itemizedOverlay = new SimpleItemizedOverlay(drawable, mapView);
	        
			itemizedOverlay.setShowClose(false);
			itemizedOverlay.setShowDisclosure(true);
			itemizedOverlay.setSnapToCenter(false);
			
			if(feeds != null && feeds.size()>0)
			{
				for(int i=0;i<feeds.size();i++)
		        {
		        	double lat = Double.parseDouble(feeds.get(i).getLatitude());
		        	double lon = Double.parseDouble(feeds.get(i).getLongitude());
		        	// GeoPoint takes integer microdegrees, so a latitude of 13.75 becomes
		        	// 13750000; the cast drops any fraction left after scaling.
		        	GeoPoint point = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
		        	// The item's title becomes the marker title and its date the snippet; the
		        	// FeedObject itself is passed to the overlay alongside.
		        	OverlayItem overlayItem = new OverlayItem(point,feeds.get(i).getTitle(),feeds.get(i).getDate());
		        	itemizedOverlay.addOverlay(overlayItem,feeds.get(i));
		        	if(i==0)
		        	{
		        		tmpPoint = point;
		        	}
		        }
				mapOverlays.add(itemizedOverlay);
				// On a fresh start, animate to the first item at zoom 8. On a restore, refocus the
				// index saved under "focused_1" in onSaveInstanceState, if the feed still has it.
				if (tmpBundle == null) {
					MapController mc = mapView.getController();
					mc.animateTo(tmpPoint);
					mc.setZoom(8);
		        } else {
		            int focused = tmpBundle.getInt("focused_1", -1);
		            if (focused >= 0 && focused < itemizedOverlay.size()) {
		                itemizedOverlay.setFocus(itemizedOverlay.getItem(focused));
		            }
		        }
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		if(dialog != null)
		{
			dialog.dismiss();
		}
        
    }
    
    // Builds FeedObjects from item elements with a pull parser. An item START_TAG opens a new
    // object, each known child tag fills one field through nextText, and the item END_TAG appends
    // the object. A known child tag before any item, or any parse error, lands in the catch and
    // yields null, which setPage treats as an empty feed.
    private ArrayList<FeedObject> setXML(String src)
    {
    	objects = new ArrayList<FeedObject>();
    	FeedObject temp = null;
    	try
    	{
    		KXmlParser parser = new KXmlParser();
    		InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(src.getBytes("UTF-8")));
    		parser.setInput(isr);
    		while (parser.next() != XmlPullParser.END_DOCUMENT)
    		{
    			String name;
    			
    			if(parser.getEventType() == XmlPullParser.START_TAG)
    			{
    				name = parser.getName();
    				if (name.equals("item")) 
    				{
    					temp = new FeedObject();
    				} 
    				else if (name.equals("loc_name")) 
    				{
    					temp.setTitle(parser.nextText());
    				} 
    				else if (name.equals("detail")) 
    				{
    					temp.setDetail(parser.nextText());
    				} 
    				else if (name.equals("img_url")) 
    				{
    					temp.setImage(parser.nextText());
    				} 
    				else if (name.equals("video_url")) 
    				{
    					temp.setVideoUrl(parser.nextText());
    				}
    				else if (name.equals("latitude")) 
    				{
    					temp.setLatitude(parser.nextText());
    				}
    				else if (name.equals("longitude")) 
    				{
    					temp.setLongitude(parser.nextText());
    				}
    				else if (name.equals("date_added")) 
    				{
    					temp.setDate(parser.nextText());
    				}
    				else if (name.equals("name")) 
    				{
    					temp.setUsername(parser.nextText());
    				}
    			}
    			// This is a separate check rather than an else: after nextText the parser already
    			// sits on the field's END_TAG, so this check sees that event in the same pass.
    			if(parser.getEventType() == XmlPullParser.END_TAG)
    			{
    				name = parser.getName();
    				if(name.equals("item"))
    				{
    					objects.add(temp);
    				}
    			}
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	return objects;
    }
    
    // Rewrites the feed as a run of item elements holding only the eight known fields, dropping
    // every other tag and all text outside them. flag is true only between an item's start and
    // end, so same-named tags outside items are skipped. For example, an item with a loc_name of A
    // & B and a guid comes out as an item with only loc_name, its text escaped again to A &amp; B.
    private String convertXML(String src)
    {
    	String result = "";
    	try
    	{
    		boolean flag = false;
    		KXmlParser parser = new KXmlParser();
    		InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(src.getBytes("UTF-8")));
    		parser.setInput(isr);
    		while (parser.next() != XmlPullParser.END_DOCUMENT)
    		{
    			String name;
    			
    			if(parser.getEventType() == XmlPullParser.START_TAG)
    			{
    				name = parser.getName();
    				if (name.equals("item")) 
    				{
    					result += "<item>";
    					flag = true;
    				} 
    				else if (name.equals("loc_name") && flag) 
    				{
    					result += "<loc_name>";
    					// nextText consumes the text and stops on the end tag, which the END_TAG
    					// branch below then writes. The text comes unescaped, so it is escaped again.
    					result += TextUtils.htmlEncode(parser.nextText());
    				} 
    				else if (name.equals("detail") && flag) 
    				{
    					result += "<detail>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				} 
    				else if (name.equals("img_url") && flag) 
    				{
    					result += "<img_url>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				} 
    				else if (name.equals("video_url") && flag) 
    				{
    					result += "<video_url>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				}
    				else if (name.equals("latitude") && flag) 
    				{
    					result += "<latitude>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				}
    				else if (name.equals("longitude") && flag) 
    				{
    					result += "<longitude>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				}
    				else if (name.equals("date_added") && flag) 
    				{
    					result += "<date_added>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				}
    				else if (name.equals("name") && flag) 
    				{
    					result += "<name>";
    					result += TextUtils.htmlEncode(parser.nextText());
    				}
    			}
    			if(parser.getEventType() == XmlPullParser.END_TAG)
    			{
    				name = parser.getName();
    				
    				if (name.equals("item")) 
    				{
    					result += "</item>";
    					flag = false;
    				} 
    				else if (name.equals("loc_name") && flag) 
    				{
    					result += "</loc_name>";
    				} 
    				else if (name.equals("detail") && flag) 
    				{
    					result += "</detail>";
    				} 
    				else if (name.equals("img_url") && flag) 
    				{
    					result += "</img_url>";
    				} 
    				else if (name.equals("video_url") && flag) 
    				{
    					result += "</video_url>";
    				}
    				else if (name.equals("latitude") && flag) 
    				{
    					result += "</latitude>";
    				}
    				else if (name.equals("longitude") && flag) 
    				{
    					result += "</longitude>";
    				}
    				else if (name.equals("date_added") && flag) 
    				{
    					result += "</date_added>";
    				}
    				else if (name.equals("name") && flag) 
    				{
    					result += "</name>";
    				}
    			}
    		}
    	}
    	catch (Exception e) {
    		// A null download makes src.getBytes throw and also ends up here: the alert shows the
    		// exception's message, and the null result leaves setPage with no markers.
    		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage(e.getMessage());

			alertbox.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});

			alertbox.show();
			
			return null;
		}
    	return result;
    }
    
    // Both ids configure and return the one shared ProgressDialog, id 1 as a loader that cannot be
    // cancelled and id 2 as a notice that can. Any other id returns null, so no dialog is created.
    @Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case 1:
			this.dialog.setMessage("Loading...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(false);
			dialog = this.dialog;

			break;
		case 2:
			this.dialog.setMessage("No Internet Connection...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			dialog = this.dialog;
		}
		return dialog;
	}
    
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> 
    {
		@Override
		protected String doInBackground(String... urls) 
		{
			URLConnection conn = null;
			InputStream in= null;
    		try 
			{
	    		URL url = new URL(urls[0]);
				conn = url.openConnection();
	   	    	// Only HTTP connections are read; any other kind of connection, a response other
	   	    	// than 200, or an exception gives null.
	   	    	if (conn instanceof HttpURLConnection) 
	   			{
	   	        	// This turns off HTTP keep-alive for the whole process, not only for this
	   	        	// request.
	   	        	System.setProperty("http.keepAlive", "false");
	   	        	HttpURLConnection httpConn = (HttpURLConnection)conn;
	   	        	httpConn.setAllowUserInteraction(false);
	   	        	// Connecting, and each read, is limited to 3 seconds.
	   	        	httpConn.setConnectTimeout(3000);
	   	        	httpConn.setReadTimeout(3000);
	   	        	httpConn.setInstanceFollowRedirects(true);
	   	        	httpConn.setRequestMethod("GET");
	   	        	httpConn.connect();
	   		        if ( httpConn.getResponseCode() == HttpURLConnection.HTTP_OK ) 
	   		        {
	   		            in = httpConn.getInputStream();
	   		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	   		            int c;
	   		            // Reads one byte at a time into memory until the end of the stream, then
	   		            // decodes the bytes with the platform default charset.
	   		            while((c = in.read())>-1)
	   		            baos.write(c);
	   		            byte[] data = baos.toByteArray(); 
	   		            baos.close();
	   		            in.close();
	   		            String s = new String(data);
	   		            return s;
	   		        }
	   	        }
			} 
    		catch (Exception e) 
			{
    			return null;
			}
    		finally
			{
				// Closes the stream when an exception interrupted the read; errors from close are
				// ignored.
				if(in!=null){try {in.close();} catch (IOException e) {}}
			}
    		return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Runs on the UI thread, so setPage may change the map.
			setPage(convertXML(result));
		}
	}

	@Override
	public void run() {
	}
	
	// MapActivity requires this method; no route is drawn on this map.
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	protected void onSaveInstanceState(Bundle outState) {
        // Remember the focused balloon so it can be restored in setPage; before the feed has
        // loaded there is none.
        if (itemizedOverlay != null && itemizedOverlay.getFocus() != null) {
            outState.putInt("focused_1", itemizedOverlay.getLastFocusedIndex());
        }
        super.onSaveInstanceState(outState);
    }
	
	// Starts an analytics session each time the activity comes to the front and records a page
	// view for the map; failures are only logged.
	protected void onResume()
	{
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-00000000-0", 10, this);
			tracker.setCustomVar(1, "Map", "TV360");
			tracker.trackPageView("/Map");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Ends that session; if onResume failed to get a tracker, the null tracker throws here and is
	// only logged.
	protected void onPause()
	{
		super.onPause();
		try {
			System.gc();
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
