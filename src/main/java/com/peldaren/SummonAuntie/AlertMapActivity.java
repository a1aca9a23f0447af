/*
 * Marks the user's position and nearby alerts on a map once the first location fix arrives. The
 * constructor gives the layout and map view ids to SupportMapActivity. onCreate builds the
 * ParkAndAlertManager, and runOnFirstFix later uses it from a worker thread, so onCreate must run
 * before the first fix. The park marker is added at once; alert markers are added later on the UI
 * thread, after the fetch finishes.
 */
package com.peldaren.SummonAuntie;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.peldaren.SummonAuntie.helpers.ParkAndAlertManager;
import com.peldaren.SummonAuntie.models.JsonAlert;

import java.util.List;

public class AlertMapActivity extends SupportMapActivity {

	private ParkAndAlertManager mParkAndAlertManager;

	public AlertMapActivity() {
		super(R.layout.google_map, R.id.mapView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParkAndAlertManager = new ParkAndAlertManager(this);
	}

	@Override
	protected void runOnFirstFix() {
		super.runOnFirstFix();
		final Location location = getMyLocationOverlay().getLastFix();
		// GeoPoint takes integer microdegrees, so degrees are scaled by a million and rounded up,
		// e.g. 1.2345678 becomes 1234567.8 and then 1234568.
		int mylat = (int) Math.ceil(location.getLatitude() * 1E6);
		int mylon = (int) Math.ceil(location.getLongitude() * 1E6);
		final GeoPoint myPoint = new GeoPoint(mylat, mylon);
		final List<Overlay> mapOverlays = getMapView().getOverlays();

		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_map_park);
		final AlertMapItemizedOverLay itemizedOverlay = new AlertMapItemizedOverLay(drawable, this);
		final OverlayItem overlayItem = new OverlayItem(myPoint, "Hello", "You park here!");
		itemizedOverlay.addOverlayItem(overlayItem);
		mapOverlays.add(itemizedOverlay);

		// The alert fetch runs off the UI thread, and its result is handed back through
		// runOnUiThread because the map overlays may only be changed on the UI thread.
		new Thread() {
			public void run() {
				final List<JsonAlert> alerts = mParkAndAlertManager.getAlertsAtLocation(location);
				runOnUiThread(new Runnable() {
					public void run() {
						Drawable drawable = getResources().getDrawable(R.drawable.ic_map_alert);
						AlertMapItemizedOverLay itemizedOverlay = new AlertMapItemizedOverLay(drawable, AlertMapActivity.this);
						OverlayItem overlayItem;

						for (JsonAlert alert : alerts) {
							// The title uses the alert's distance and the snippet its age,
							// labelled as metres and seconds.
							overlayItem = new OverlayItem(alert.point, alert.distance + "m away", alert.ago + "s ago");
							itemizedOverlay.addOverlayItem(overlayItem);
							mapOverlays.add(itemizedOverlay);
						}
					};
				});
			};
		}.start();
	}
}
