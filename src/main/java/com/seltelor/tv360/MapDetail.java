/*
 * Shows one feed item in detail, from values passed in the launching Intent's extras. onCreate
 * reads the title, detail, image and video URLs, sender name and date. setPage then picks the
 * content: an image when only img_url is set, a video when only video_url is set, and text alone
 * otherwise, with "#" meaning no URL. The image is fetched on a worker thread and handed to
 * addImage, which scales it and adds it on the UI thread; every branch ends in addText, which puts
 * the text under any media and hides the progress spinner.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MapDetail extends Activity {
	
	private GoogleAnalyticsTracker tracker;
	private DisplayMetrics displaymetrics;
	
	private ImageView imageHeader;
	
	/**
	 * Holds the downloaded picture, which addImage later replaces with its scaled copy.
	 */
	private Bitmap bitmap;
	private LinearLayout linearContent;
	private ProgressBar progress;
	
	private String title;
	private String detail;
	private String img_url;
	private String video_url;
	private String name;
	private String date;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapdetail);
        
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      
        linearContent = (LinearLayout) findViewById(R.id.linearContent);
        progress = (ProgressBar) findViewById(R.id.progress);
        
        // Finishes with RESULT_OK and an empty Intent.
        Button back = (Button) findViewById(R.id.btnBack);
        back.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				MapDetail.this.setResult(RESULT_OK,intent);
				MapDetail.this.finish();
			}
		});
      
        imageHeader = (ImageView) findViewById(R.id.imageHeader);
        
        // On screens 320 pixels wide or less, the header is held to 60 pixels high and the back
        // button gets a different background.
        if(displaymetrics.widthPixels <= 320)
		{
			try {
				LinearLayout.LayoutParams paramHeader = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 60);
				
				imageHeader.setLayoutParams(paramHeader);
				back.setBackgroundResource(R.drawable.btnback2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Missing extras leave a value null; setPage then throws on equals, the exception is
		// caught here, and no content is added.
		try 
		{
			title = this.getIntent().getExtras().getString("title");
			detail = this.getIntent().getExtras().getString("detail");
			img_url = this.getIntent().getExtras().getString("img_url");
			video_url = this.getIntent().getExtras().getString("video_url");
			name = this.getIntent().getExtras().getString("name");
			date = this.getIntent().getExtras().getString("date");
			setPage();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private void setPage()
	{
		// If both URLs are set, or both are "#", this falls through to text alone.
		if(!img_url.equals("#") && video_url.equals("#"))
		{
			final ImageView img = new ImageView(this);
			final Runnable showText = new Runnable() {
				public void run() {
					addText();
				}
			};
			// The download runs off the UI thread; addImage, and showText on a failure, post the
			// view changes back to it.
			new Thread(new Runnable() {
				public void run() {
					try 
	  				{
	  					URL url = new URL(img_url);
	  					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	  					conn.setDoInput(true);
	  					conn.connect();
	  					InputStream is = conn.getInputStream();
	  					bitmap = BitmapFactory.decodeStream(is);
	  					is.close();
	  					conn.disconnect();
	  					// Called from this worker thread; addImage posts its work to the UI
	  					// thread. If decodeStream returned null, addImage's source.getWidth throws
	  					// and its catch still adds the text.
	  					addImage(img,bitmap);
	  				} 
	  				catch (MalformedURLException e) 
	  				{
	  					e.printStackTrace();
	  					runOnUiThread(showText);
	  				} 
	  				catch (IOException e) 
	  				{
	  					e.printStackTrace();
	  					runOnUiThread(showText);
	  				}
				}
			}).start();
		}
		else if(img_url.equals("#") && !video_url.equals("#"))
		{
			try 
			{
				VideoView videoView = new VideoView(this);
				videoView.setMediaController(new MediaController(this));
				// Spaces are percent-encoded before parsing; other characters are left as they
				// are.
				Uri videouri = Uri.parse(video_url.replaceAll(" ", "%20"));
				videoView.setVideoURI(videouri);
				videoView.start();
				linearContent.addView(videoView);
				addText();
			} catch (Exception e) {
				e.printStackTrace();
				addText();
			}
		}
		else
		{
			addText();
		}
		
		
	}
	/**
	 * Adds the title and a detail block with the sender name and date, each after a label. Both
	 * TextViews share one LayoutParams with 10-pixel left and top margins. A null detail, name or
	 * date prints as the word null.
	 */
	private void addText()
	{
		try {
			LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramText.setMargins(10, 10, 0, 0);
			
			TextView text = new TextView(this);
			text.setLayoutParams(paramText);
			text.setTextSize(20);
			text.setTextColor(Color.DKGRAY);
			text.setText(title);
			
			TextView textDetail = new TextView(this);
			textDetail.setLayoutParams(paramText);
			textDetail.setTextSize(18);
			textDetail.setTextColor(Color.DKGRAY);
			textDetail.setText("\n" + detail + "\n\nผู้ส่ง: " + name + "\nเมื่อวันที่: " + date);
			
			linearContent.addView(text);
			linearContent.addView(textDetail);
			
			// The spinner stops taking space once content is shown.
			progress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void addImage(final ImageView img,final Bitmap source)
  	{
		runOnUiThread(new Runnable() {
			  
			public void run() 
			{
				try 
				{
					if(source.getWidth()>source.getHeight())
					{
						// Arguments are height, then width. For widthPixels 480, a landscape
						// source becomes 480x360 (height (480/4)*3), and a portrait one becomes
						// 480x640 (height (480/3)*4). The division is integer: 320/3 gives 106,
						// times 4 gives 424.
						bitmap = getResizedBitmap(source,(displaymetrics.widthPixels/4)*3,displaymetrics.widthPixels);
					}
					else
					{
						bitmap = getResizedBitmap(source,(displaymetrics.widthPixels/3)*4,displaymetrics.widthPixels);
					}
        			
        			img.setImageBitmap(bitmap);
        	        linearContent.addView(img);
        	        addText();
				} 
        		catch (Exception e) 
				{
        			// A picture that could not be decoded still leaves the text.
        			e.printStackTrace();			
        			addText();
				}
			}
		});
  	}
	
	/**
	 * Scales bm to exactly newWidth by newHeight and stretches it if the aspect differs: 800x600
	 * into 480x360 scales both axes by 0.6. Any exception returns null.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) 
	{
	    Bitmap resizedBitmap = null;
	    try
	    {
	    	int width = bm.getWidth();
		    int height = bm.getHeight();
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = ((float) newHeight) / height;
		    // CREATE A MATRIX FOR THE MANIPULATION
		    Matrix matrix = new Matrix();
		    // RESIZE THE BIT MAP
		    matrix.postScale(scaleWidth, scaleHeight);
	
		    // "RECREATE" THE NEW BITMAP
		    resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    }
	    catch (Exception e)
		{
	    	
		}
	    return resizedBitmap;
	}
	
	/**
	 * Same analytics session handling as the map screen, under the Map Detail page name.
	 */
	protected void onResume()
	{
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-00000000-0", 10, this);
			tracker.setCustomVar(1, "Map Detail", "TV360");
			tracker.trackPageView("/Map Detail");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends the session; a tracker left null by onResume throws here and is only logged.
	 */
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
