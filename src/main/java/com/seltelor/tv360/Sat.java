/*
 * Shows one fixed web page in a WebView, keeping a progress bar visible until the page finishes
 * loading and then showing the WebView. onCreate adapts the header and back-button images to
 * narrow screens and to landscape, then attaches the WebViewClient and starts the load. The back
 * button returns RESULT_OK and finishes. onResume starts an analytics session and records a page
 * view, and onPause stops the session held in the tracker field that onResume set.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

@SuppressWarnings("deprecation")
public class Sat extends Activity {
	
	private ImageView imageHeader;
	private WebView webSat;
	private ProgressBar progressWeb;
	/**
	 * Assigned only in onResume; if it is still null when onPause calls stopSession, the exception
	 * is caught there and only logged.
	 */
	private GoogleAnalyticsTracker tracker;
	
	private DisplayMetrics displaymetrics;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sat);
        
        imageHeader = (ImageView)findViewById(R.id.imageHeader);
        webSat = (WebView)findViewById(R.id.webSat);
        progressWeb = (ProgressBar)findViewById(R.id.progressWeb);
        
        // Read once at creation; only widthPixels is used, to choose the compact header.
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
	    Button back = (Button)findViewById(R.id.btnBack);
	    back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
	 			Intent intent = new Intent();
	 			setResult(RESULT_OK,intent);
	 			finish();
			}
		});
		
		if(displaymetrics.widthPixels<=320)
		{
			try
			{
				// Screens 320 pixels wide or less get a header fixed at 60 pixels tall, since
				// LayoutParams sizes are in pixels, plus the alternate back-button image.
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);
				imageHeader.setLayoutParams(paramHeader);
				back.setBackgroundResource(R.drawable.btnback2);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Check whether the current orientation is landscape
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)     
		{	
			// This runs after the narrow-screen block, so in landscape its full-width, 65-pixel
			// header replaces the 60-pixel one.
			imageHeader.setBackgroundResource(R.drawable.navbar1280);
			LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,65);
			imageHeader.setLayoutParams(paramHeader);
			imageHeader.setScaleType(ScaleType.FIT_XY);
			back.setBackgroundResource(R.drawable.btnback2);
		}
		
		// Visibility changes only from onPageFinished; a second call leaves the views in the same
		// state.
		webSat.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				try
				{
					progressWeb.setVisibility(View.GONE);
					webSat.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		
		try
		{
			// The client is attached before loadUrl, so this load already reports to
			// onPageFinished.
			webSat.loadUrl("http://www.satda.tmd.go.th/");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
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
		    
		    // Slot 1 custom variable, set after the session starts and before the page view is
		    // tracked.
		    tracker.setCustomVar(1,"วิเคราะห์ภาพดาวเทียม","TV360");

			tracker.trackPageView("/วิเคราะห์ภาพดาวเทียม");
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
}
