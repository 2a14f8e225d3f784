/*
 * Fetches a warning feed, converts it from TIS-620 to UTF-8 text, and lists each item as a
 * tappable card that opens WarnDetail with the item's link. loadData checks connectivity, shows
 * the loading dialog and starts DownloadWebPageTask, whose background step returns the text or
 * null. On the UI thread, convertXML keeps only items with their title, detail, pubDate and link
 * and dismisses the dialog. setPage then parses that result through setXML and adds one card per
 * item to linearItem.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class Warning extends Activity 
{
	
	/**
	 * One ProgressDialog serves both dialog ids: onCreateDialog sets its message and
	 * cancelability, and convertXML dismisses it.
	 */
	private ProgressDialog dialog = null;
	private LinearLayout linearItem;
	private ImageView imageHeader;
	private String link;
	
	private ArrayList<FeedObject> objects;
	private DisplayMetrics displaymetrics;

	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Title size in sp. Dates use fontSize - 6, so 24 gives 18 and the narrow-screen value 20
	 * gives 14.
	 */
	private int fontSize = 24;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warn);
		
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
        dialog = new ProgressDialog(this);
		
		linearItem = (LinearLayout)findViewById(R.id.linearItem);
		
	    Button back = (Button)findViewById(R.id.btnBack);
	    back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
	 			Intent intent = new Intent();
	 			setResult(RESULT_OK,intent);
	 			finish();
			}
		});
	    
	    imageHeader = (ImageView)findViewById(R.id.imageHeader);
	    
	    if(displaymetrics.widthPixels<=320)
		{
			try
			{
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);
				imageHeader.setLayoutParams(paramHeader);
				back.setBackgroundResource(R.drawable.btnback2);
				// Set before loadData runs, so every card built later uses the smaller size.
				fontSize = 20;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	    
	    link = "http://www.tmd.go.th/xml/warning.php";
	    
		loadData();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Get the GoogleAnalyticsTracker
			tracker = GoogleAnalyticsTracker.getInstance();
			// Start a new session, set the dispatch interval to 10 second
		    tracker.startNewSession("UA-XXXXXXXX-X", 10, this);	
		    
		    tracker.setCustomVar(1,"Warning","TV360");

			tracker.trackPageView("/Warning");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// Free memory
			System.gc();
			// Stop the session
			tracker.stopSession();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active. The resulting
	 * NullPointerException lands in the catch, whose alert's OK button opens the home screen and
	 * finishes. Dialog 2 is shown only when a network exists but is neither connected nor
	 * connecting.
	 */
	private void loadData()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); 
		    Boolean isconnected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		    if (isconnected) 
		    {
		    	// Shown before the task starts and not cancellable; convertXML dismisses it after
		    	// walking the downloaded text.
		    	showDialog(1);
		    	
		    	DownloadWebPageTask task = new DownloadWebPageTask();
				task.execute(new String[]{link});
		    }
		    else
		    {
		      showDialog(2);
		    }
		}
		catch(Exception e)
		{	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("No internet connection connection")
			       .setCancelable(true)
			       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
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
	
	/**
	 * Fetches urls[0] off the UI thread and returns the body as text, or null. onPostExecute then
	 * runs on the UI thread, where it may touch views and dialogs.
	 */
	private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls){
			InputStream in = null;
			URLConnection conn = null;

		    try 
		    {
		    	URL url = new URL(urls[0]);
		       	conn =  url.openConnection();
		       	if (conn instanceof HttpURLConnection) {
		       		// This is a system property, so it turns off connection reuse for the whole
		       		// process, not only for this request.
		       		System.setProperty("http.keepAlive", "false");
		       		
		       		HttpURLConnection httpConn = (HttpURLConnection) conn;
		       		httpConn.setAllowUserInteraction(false);
		       		// Connecting, and each read, is limited to 3*1000 = 3000 ms.
		       		httpConn.setConnectTimeout(3*1000);
		       		httpConn.setReadTimeout(3*1000);
		       		httpConn.setInstanceFollowRedirects(true);
		       		httpConn.setRequestMethod("GET");
		       		httpConn.connect();
		       		int response = httpConn.getResponseCode();
		       		// Any other status skips the body and falls through to return null.
		       		if (response == HttpURLConnection.HTTP_OK) {
		       			in = httpConn.getInputStream();
		       			
		       			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		       			int c;
		       			while ((c = in.read()) > -1) {
		       				baos.write(c);
		       			}
		       			// The body is kept as raw bytes so it can be decoded from TIS-620; new
		       			// String with no charset then reads the UTF-8 result using the platform
		       			// default, which is UTF-8 on Android.
		       			byte[] data = baos.toByteArray();
		       			baos.close();
		       			in.close();
		       			
		       			// The feed is served in TIS-620
		       			return new String(convertTis620ToUTF8(data));
		       		}
		       		
		       	}
		       	
		    }
		    catch(Exception e)
		    {
		    }
		    finally
		    {
		        if (in != null) 
		        {
		            try
		            {
		            	in.close();
		            }
		            catch(IOException e)
		            {
		            	// A return in finally replaces any value the try block already returned.
		            	return null;
		            }
		        }
		    }
			// Reached for a non-HTTP connection, a non-200 status, or any exception in the try,
			// which is dropped without logging.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			try
			{	
				// With a null result, convertXML throws inside its own try, shows an alert with
				// the message and returns null. setPage then fails on the null list and adds no
				// cards.
				String s = convertXML(result);
				
				setPage(s);
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Builds one card per parsed item: a translucent black FrameLayout holding an invisible button
	 * under a column with the title and the shortened date. Any exception stops the loop silently
	 * and leaves the cards already added.
	 */
	private void setPage(String xmlSource)
	{
		try
		{
			final ArrayList<FeedObject> feedObject = setXML(xmlSource);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(20, 20, 20, 20);
			
			LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			paramTitle.setMargins(10, 10, 10, 00);
			
			LinearLayout.LayoutParams paramDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			paramDate.setMargins(10, 5, 10, 10);
			
			FrameLayout tempFrame;
			LinearLayout tempLinear;
			TextView textTitle;
			TextView textView;
			Button itemButton;
			for(int i=0;i<feedObject.size();i++)
			{
				tempFrame = new FrameLayout(this);
				tempFrame.setLayoutParams(param);
				tempFrame.setBackgroundColor(Color.BLACK);
				tempFrame.getBackground().setAlpha(120);
				
				tempLinear = new LinearLayout(this);
				tempLinear.setOrientation(LinearLayout.VERTICAL);
				
				itemButton = new Button(this);
				// The button's id is its item index. The shared click listener reads the id back
				// to pick the item from the final list captured here.
				itemButton.setId(i);
				itemButton.setBackgroundColor(Color.TRANSPARENT);
				itemButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(v.getContext(),WarnDetail.class);
						i.putExtra("url", feedObject.get(v.getId()).getLink());
						startActivity(i);
						
					}
				});
				
				textTitle = new TextView(this);
				textTitle.setTextColor(Color.WHITE);
				textTitle.setText(feedObject.get(i).getTitle());
				textTitle.setTextSize(fontSize);
				textTitle.setLayoutParams(paramTitle);
				
				textView = new TextView(this);
				textView.setTextColor(Color.WHITE);
				// Removes the last five characters of the date by replacing that text with
				// nothing. For a 20-character date, substring(15, 20) is taken and every
				// occurrence of it is removed, including any earlier copy. A date shorter than
				// five characters makes substring throw, which ends the loop.
				textView.setText(feedObject.get(i).getDate().replace(feedObject.get(i).getDate().substring(feedObject.get(i).getDate().length()-5, feedObject.get(i).getDate().length()), ""));
				textView.setTextSize(fontSize-6);
				textView.setLayoutParams(paramDate);
				
				tempLinear.addView(textTitle);
				tempLinear.addView(textView);
				
				// FrameLayout stacks children in the order they are added, so the transparent
				// button lies under the text column and receives taps made on the card.
				tempFrame.addView(itemButton);
				tempFrame.addView(tempLinear);
				linearItem.addView(tempFrame);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Walks the XML from convertXML. An item start tag creates a new FeedObject, the title,
	 * detail, pubDate and link tags fill it, and the item end tag appends it. A field tag before
	 * any item meets a null object and, like any parse error, makes the method return null.
	 */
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
				if (parser.getEventType() == XmlPullParser.START_TAG) 
				{
					String name = parser.getName();
					if(name.equals("item"))
					{
						temp = new FeedObject();
					}
					else if(name.equals("title"))
					{
						temp.setTitle(parser.nextText());
					}
					else if(name.equals("detail"))
					{
						temp.setDetail(parser.nextText());
					}
					else if(name.equals("pubDate"))
					{
						temp.setDate(parser.nextText());
					}
					else if(name.equals("link"))
					{
						temp.setLink(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) 
				{
					String name = parser.getName();
					if(name.equals("item"))
					{
						objects.add(temp);
					}
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			
			return null;
		}
		
		return objects;
    }
	
	/**
	 * Rebuilds the feed as a flat string of item elements holding only title, detail, pubDate and
	 * link, each with its text escaped. Anything outside an item, such as a channel-level title,
	 * is dropped because collect is still false at that point.
	 */
	private String convertXML(String src) 
    {
		String result = "";
		
		boolean collect = false;
		
		try 
		{
			KXmlParser parser = new KXmlParser();
			
			InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(src.getBytes("UTF-8")));
		
			parser.setInput(isr);
			
			while (parser.next() != XmlPullParser.END_DOCUMENT) 
			{
				if (parser.getEventType() == XmlPullParser.START_TAG) 
				{
					String name = parser.getName();
					if(name.equals("item"))
					{
						result+= "<item>";
						collect = true;
					}
					else if(name.equals("title") && collect)
					{
						result+= "<title>";
						// nextText() leaves the parser on the matching END_TAG. The END_TAG check
						// below, in the same iteration, then writes the closing tag, so it must
						// stay a separate if, not else-if. Its text comes unescaped, so it is
						// escaped again before setXML parses this string.
						result+= TextUtils.htmlEncode(parser.nextText());
					}
					else if(name.equals("detail") && collect)
					{
						result+= "<detail>";
						result+= TextUtils.htmlEncode(parser.nextText());
					}
					else if(name.equals("pubDate") && collect)
					{
						result+= "<pubDate>";
						result+= TextUtils.htmlEncode(parser.nextText());
					}
					else if(name.equals("link") && collect)
					{
						result+= "<link>";
						result+= TextUtils.htmlEncode(parser.nextText());
					}
				}
				if (parser.getEventType() == XmlPullParser.END_TAG) 
				{
					String name = parser.getName();
					if(name.equals("item"))
					{
						result+= "</item>";
						collect = false;
					}
					else if(name.equals("title") && collect)
					{
						result+= "</title>";
					}
					else if(name.equals("detail") && collect)
					{
						result+= "</detail>";
					}
					else if(name.equals("pubDate") && collect)
					{
						result+= "</pubDate>";
					}
					else if(name.equals("link") && collect)
					{
						result+= "</link>";
					}
				}
			}
			
			if(dialog !=null)
			{
				dialog.dismiss();
			}
		}
		catch (Exception e) 
		{
			// The alert's Ok button dismisses the loading dialog, which the success path dismisses
			// above.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    		alertbox.setMessage(e.getMessage()); 
    		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface arg0, int arg1)
    			{
    				if(dialog !=null)
    				{
    					dialog.dismiss(); 
    				}
    			}
    		}); 
    		alertbox.show();
    		
			return null;
		}
		
		return result;
    }
	
	/**
	 * Both ids return the same ProgressDialog instance, set up for that id: id 1 cannot be
	 * cancelled by the user and id 2 can. Other ids get null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
	    switch(id) 
	    {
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
	 * Decodes the bytes under the TIS620 charset name and re-encodes them as UTF-8. If the runtime
	 * lacks that charset, this returns null; new String in doInBackground then throws, and the
	 * task returns null.
	 */
	private byte[] convertTis620ToUTF8(byte[] encoded)
	{
		try
		{
			return new String(encoded,"TIS620").getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			
		}
		
		return null;
	}
}
