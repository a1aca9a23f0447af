/*
 * Registers one listener with whichever of the GPS and network providers exist, keeps the newest
 * location either reports, and posts the queued runnables to the main looper when the first
 * location arrives. Runnables must be added with runOnFirstFix before that fix, since later ones
 * never run.
 */
package com.peldaren.SummonAuntie.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest fix from the GPS and network providers while started. The runOnFirstFix
 * runnables run on the UI thread at the first fix.
 */
public class LocationManagerHelper 
{
	private LocationManager mLocationManager;
	private Location mCurrentLocation;
	private List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	/**
	 * Bound to the main looper, so the runnables run on the UI thread whichever thread reports
	 * locations.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private LocationListener mLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// Checked before the assignment, because the field being null is what marks the first
			// fix.
			boolean isFirstFix = mCurrentLocation == null;
			mCurrentLocation = location;
			
			if (isFirstFix)
			{
				for (Runnable runnable: mFirstFixRunnables)
				{
					// Posted rather than run here, so they run after this callback returns.
					mHandler.post(runnable);
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};
	
	public LocationManagerHelper(Context context)
	{
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void startLocationService()
	{
		for (String provider: new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			// A provider the device lacks is skipped, since requesting updates from it would
			// throw.
			if (mLocationManager.getProvider(provider) != null)
			{
				// Zero time and zero distance: every update the provider makes is delivered.
				mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
			}
		}
	}
	
	public void stopLocationService()
	{
		// Removes the listener from every provider at once; the last fix stays, so
		// getCurrentLocation still answers after stopping.
		mLocationManager.removeUpdates(mLocationListener);
	}
	
	/**
	 * Null before the first fix.
	 */
	public Location getCurrentLocation()
	{
		return (mCurrentLocation);
	}
	
	public void runOnFirstFix(Runnable runnable)
	{
		mFirstFixRunnables.add(runnable);
	}
}
