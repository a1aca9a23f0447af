/*
 * Base map activity that a subclass configures by passing its layout id and map view id to the
 * constructor. onCreate inflates the layout, finds the map and attaches a location overlay. On the
 * first fix the map zooms to level 17 and moves to the user; later fixes recenter it when
 * isAutoCenterEnabled is set. Location updates are turned on in onResume and off in onPause.
 */
package com.peldaren.SummonAuntie;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public abstract class SupportMapActivity extends MapActivity {

	private MapView mMapView;
	private MyLocationOverlay mMyLocationOverlay;
	
	private int mLayoutResourceId;
	private int mMapResourceId;
	
	/**
	 * Checked on every location update, so a subclass may set it in its onCreate.
	 */
	protected boolean isAutoCenterEnabled = false;
	
	protected MapView getMapView() {
		return mMapView;
	}
	
	protected MyLocationOverlay getMyLocationOverlay() {
		return mMyLocationOverlay;
	}
	
	public  SupportMapActivity(int layoutResourceId, int mapResourceId) {
		mLayoutResourceId = layoutResourceId;
		mMapResourceId = mapResourceId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(mLayoutResourceId);
		
		mMapView = (MapView)findViewById(mMapResourceId);
		mMapView.setBuiltInZoomControls(true);
		
		// Must come after the map lookup, because the overlay is created on mMapView.
		initMyLocationOverlay();
	}
	
	private void initMyLocationOverlay() {
		mMyLocationOverlay = createMyLocationOverlay();
		
		mMapView.getOverlays().add(mMyLocationOverlay);
		// Requests a redraw so the newly added overlay appears.
		mMapView.postInvalidate();
		
		mMyLocationOverlay.runOnFirstFix(new Runnable() {

			@Override
			public void run() {
				runOnFirstFix();
			}
		});
	}
	
	/**
	 * Overridable hook, called once when the overlay gets its first fix.
	 */
	protected void runOnFirstFix() {
		mMapView.getController().setZoom(17);
		mMapView.getController().animateTo(mMyLocationOverlay.getMyLocation());
	}

	protected void onLocationChanged() {
		if(isAutoCenterEnabled) {
			GeoPoint geoPoint = mMyLocationOverlay.getMyLocation();
			// Guards against updates that arrive with no fix or with no map or controller.
			if(geoPoint != null && mMapView != null && mMapView.getController() != null) {
				mMapView.getController().animateTo(geoPoint);
			}
		}
	}
	
	/**
	 * Overridable factory. The default overlay forwards each location update to onLocationChanged.
	 */
	protected MyLocationOverlay createMyLocationOverlay() {
		return new CustomMyLocationOverlay(this, mMapView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMyLocationOverlay.enableMyLocation();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMyLocationOverlay.disableMyLocation();
	}
	
	/**
	 * MapActivity requires this answer; no route is drawn on these maps.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	// Forwards location updates to the activity
	private class CustomMyLocationOverlay extends MyLocationOverlay {
		public CustomMyLocationOverlay(Context context, MapView mapView) {
			super(context, mapView);
		}
		
		@Override
		public synchronized void onLocationChanged(Location location) {
			// The superclass records the new fix first, so getMyLocation returns it inside the
			// callback.
			super.onLocationChanged(location);
			SupportMapActivity.this.onLocationChanged();
		}
	}
}
