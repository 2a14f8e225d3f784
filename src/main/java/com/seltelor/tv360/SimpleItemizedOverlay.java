/*
 * Map overlay whose markers each carry a feed object. addOverlay appends the marker and its object
 * to two parallel lists, so index i in one matches index i in the other. The base balloon class
 * reads markers through size and createItem, and a balloon tap uses the same index to fill a
 * MapDetail intent with that object's fields.
 */
package com.seltelor.tv360;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class SimpleItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private Context context;

	private ArrayList<FeedObject> objects = new ArrayList<FeedObject>();
	
	public SimpleItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super((boundCenter(defaultMarker)), mapView);
		this.context = mapView.getContext();
	}	

	public void addOverlay(OverlayItem overlay,FeedObject fObj) {
		try
		{
			m_overlays.add(overlay);
		    // populate must follow every add so the base class rebuilds its items from size and
		    // createItem.
		    populate();
		    
		    objects.add(fObj);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}
	
	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		
		try
		{
			Intent intent = new Intent(context,MapDetail.class);   
			
			intent.putExtra("title", objects.get(index).getTitle());         
			intent.putExtra("detail", objects.get(index).getDetail());  
			intent.putExtra("img_url", objects.get(index).getImage());       
			intent.putExtra("video_url", objects.get(index).getVideoUrl());    
			intent.putExtra("name", objects.get(index).getUsername());         
			intent.putExtra("date", objects.get(index).getDate());           

			context.startActivity(intent);  
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Returns true, marking the tap as handled, even when building or starting the intent
		// failed.
		return true;
	}
}
