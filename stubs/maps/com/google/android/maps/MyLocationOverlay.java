/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which is not served: it
 * lets the app's map screens run, and draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * While enabled, takes location updates from the GPS and network providers and keeps the last fix.
 * The runOnFirstFix runnables run at the first fix.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager mLocationManager;
	private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private Location mLastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		// The map view is ignored, so no fix is drawn, whereas the library's overlay draws the
		// user's position on it.
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public synchronized boolean enableMyLocation() {
		boolean result = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (mLocationManager.getProvider(provider) != null) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this);
				result = true;
			}
		}
		return result;
	}

	public synchronized void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	public synchronized Location getLastFix() {
		return mLastFix;
	}

	public synchronized GeoPoint getMyLocation() {
		if (mLastFix == null) {
			return null;
		}
		return new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
	}

	/**
	 * Runs at once when a fix is already known.
	 */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (mLastFix != null) {
			runnable.run();
			return true;
		}
		mFirstFixRunnables.add(runnable);
		return false;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		mLastFix = location;
		for (Runnable runnable : mFirstFixRunnables) {
			runnable.run();
		}
		mFirstFixRunnables.clear();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
