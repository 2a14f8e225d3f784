/*
 * Shows in a WebView the page whose address arrives in the launching intent's url extra, keeping a
 * progress bar visible until onPageFinished swaps it for the WebView. Header and back-button
 * images are adjusted for narrow screens and for landscape, as in the satellite screen. If the
 * extra cannot be read or the load throws, the screen finishes at once with RESULT_OK, the same
 * result the back button gives.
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

@SuppressWarnings("deprecation")
public class WarnDetail extends Activity 
{
	private ImageView imageHeader;
	private WebView webInfo;
	private ProgressBar progressWeb;
	
	private DisplayMetrics displaymetrics;
	
	/**
	 * Filled from the extra in onCreate; the url parameter of onPageFinished shadows this field.
	 */
	String url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warndetail);
	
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
		
	    imageHeader = (ImageView)findViewById(R.id.imageHeader);
        webInfo = (WebView)findViewById(R.id.webSat);
        progressWeb = (ProgressBar)findViewById(R.id.progressWeb);
        
		if(displaymetrics.widthPixels<=320)
		{
			try
			{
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
			imageHeader.setBackgroundResource(R.drawable.navbar1280);
			// Landscape is checked after the narrow-screen block, so it replaces the 60-pixel
			// header with a full-width, 65-pixel one.
			LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,65);
			imageHeader.setLayoutParams(paramHeader);
			imageHeader.setScaleType(ScaleType.FIT_XY);
			back.setBackgroundResource(R.drawable.btnback2);
		}
		
		webInfo.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url)
			{
				try
				{
					progressWeb.setVisibility(View.GONE);
					webInfo.setVisibility(View.VISIBLE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		try
		{
			// getExtras returns null when the intent carries no extras, so a launch without url
			// ends in the catch below. Warning supplies this url from the tapped item's link.
			url = getIntent().getExtras().getString("url");
			
			webInfo.loadUrl(url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			Intent intent = new Intent();
 			setResult(RESULT_OK,intent);
 			finish();
		}
	}
}
