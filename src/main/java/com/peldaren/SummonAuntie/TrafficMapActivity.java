/*
 * Full map screen with the traffic layer drawn, and with the zoom controls the base class turns on
 * left in place.
 */
package com.peldaren.SummonAuntie;

import android.os.Bundle;

public class TrafficMapActivity extends SupportMapActivity {

	public TrafficMapActivity() {
		super(R.layout.google_map, R.id.mapView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getMapView().setTraffic(true);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
