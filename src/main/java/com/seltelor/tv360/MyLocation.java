/*
 * Keeps the device's latest position as latitude and longitude strings in public fields.
 * startTrack registers a listener with the location service, for updates at most once a minute
 * with no distance limit, and fills the fields from the last known fix. The listener then
 * overwrites them on each update. stopTrack removes the listener and needs a prior startTrack,
 * since mlocManager is set only there.
 */
package com.seltelor.tv360;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MyLocation 
{
	private LocationManager mlocManager;
	private LocationListener mlocListener;
	public String strLatitude,strLongitude;
	private Home myActivity;
	public Boolean isRepeat=false;
	
	public void startTrack(Home myActivity)
	{
		try
		{
			this.myActivity = myActivity;
			isRepeat = true;
			mlocManager = (LocationManager) this.myActivity.getSystemService(Context.LOCATION_SERVICE);
			mlocListener = new MyLocationListener();
			Location location;
			// With GPS on, the network provider is also registered only when GPS has no last known
			// fix; with GPS off, only the network provider is used.
			if(mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				long minTime = 60000;
				mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,minTime, 0, mlocListener);
				location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(location==null)
				{
					mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, mlocListener);
					location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
			}
			else
			{
				long minTime = 60000;
				mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, mlocListener);
				location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if(location!=null)
			{
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				// The fields stay null until a fix arrives; a latitude of 13.75 is stored as the
				// string "13.75".
				strLatitude = ""+lat;
				strLongitude = ""+lng;
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public void stopTrack()
	{
		mlocManager.removeUpdates(mlocListener);
	}
	
	public class MyLocationListener implements LocationListener
	{
		@Override
	    public void onLocationChanged(Location loc)
	    {
			try
			{
				strLatitude = ""+loc.getLatitude();
				strLongitude = ""+loc.getLongitude();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
			
	    @Override
	    public void onProviderDisabled(String provider){}
	    @Override
	    public void onProviderEnabled(String provider){}
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	    
	 }
}
