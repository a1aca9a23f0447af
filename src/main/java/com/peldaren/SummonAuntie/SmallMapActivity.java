/*
 * Map screen that stays fixed on the user's location: zoom controls and touch are turned off, and
 * auto-centering is on.
 */
package com.peldaren.SummonAuntie;

import android.os.Bundle;

public class SmallMapActivity extends SupportMapActivity {

	public SmallMapActivity() {
		super(R.layout.google_map, R.id.mapView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after the base onCreate has turned zoom controls on, so this setting wins.
		getMapView().setBuiltInZoomControls(false);
		getMapView().setClickable(false);
		
		isAutoCenterEnabled = true;
	}
	
}
