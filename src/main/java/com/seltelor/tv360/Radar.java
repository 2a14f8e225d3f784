/*
 * Shows a remote weather radar page in a WebView, keeping a progress bar visible until the page
 * finishes loading. The header and back button are resized for displays 320 pixels wide or
 * narrower and for landscape. The back button finishes the activity with RESULT_OK. An analytics
 * session is started in onResume and stopped in onPause.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Radar extends Activity {

	private ImageView imageHeader;
	private WebView webRadar;
	private ProgressBar progressWeb;
	private DisplayMetrics displaymetrics;
	/**
	 * Assigned only in onResume; onPause depends on this, which works because Android always calls
	 * onResume before onPause.
	 */
	private GoogleAnalyticsTracker tracker;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radar);

		displaymetrics = new DisplayMetrics();
		// Fills the metrics in pixels; the width is checked below to choose the compact header.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				
		Button back = (Button)findViewById(R.id.btnBack);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends the caller RESULT_OK with an empty intent.
				setResult(RESULT_OK, intent);
				finish();		
			}
		});
		
		imageHeader = (ImageView)findViewById(R.id.imageHeader);
		webRadar = (WebView)findViewById(R.id.webRadar);
		progressWeb = (ProgressBar)findViewById(R.id.progressWeb);
		
		// For example, a 320-pixel-wide display gets a 60-pixel header and the alternate back
		// drawable.
		if(displaymetrics.widthPixels<=320){
			try{
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60);
				imageHeader.setLayoutParams(paramHeader);
				back.setBackgroundResource(R.drawable.btnback2);
			}catch(Exception ex){ex.printStackTrace();}
		}
		
		// Runs after the width check, so on a narrow landscape display the 65-pixel full-width
		// header replaces the 60-pixel one.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			imageHeader.setBackgroundResource(R.drawable.navbar1280);
			LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 65);
			imageHeader.setLayoutParams(paramHeader);
			imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
			back.setBackgroundResource(R.drawable.btnback2);
		}
		
		webRadar.setWebViewClient(new WebViewClient(){
        	// Swaps the progress bar for the page only once loading finishes.
        	public void onPageFinished(WebView view, String url){
        		try{
	        		progressWeb.setVisibility(View.GONE);
	        		webRadar.setVisibility(View.VISIBLE);
        		}catch(Exception ex){ex.printStackTrace();}
        	}
        });
        try{
        	webRadar.loadUrl("http://www2.tmd.go.th/radar/");
        }catch(Exception ex){ex.printStackTrace();}
	}
	
	@Override
	protected void onResume(){
    	super.onResume();
    	try{
	    	tracker = GoogleAnalyticsTracker.getInstance();		 
			
	    	// Starts a session bound to this activity with a dispatch period of 10.
	    	tracker.startNewSession("UA-XXXXXXX-XX", 10, this);	    	
	    	tracker.setCustomVar(1,"เรดาห์ตรวจอากาศ","TV360");
		    tracker.trackPageView("/เรดาห์ตรวจอากาศ");
    	}catch(Exception ex){ex.printStackTrace();}
    }
	
	@Override
    protected void onPause(){
    	super.onPause();
    	try{
    		System.gc();
    		// Ends the session opened in onResume, so each resume and pause form a pair.
    		tracker.stopSession();
    	}catch(Exception ex){ex.printStackTrace();}
    }

}
