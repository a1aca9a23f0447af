/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which is not served: it
 * lets the app's map screens run, and draws no map tiles.
 */
package com.google.android.maps;

public class MapController {
	GeoPoint mCenter;
	int mZoom = 1;

	public int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(21, zoomLevel));
		return mZoom;
	}

	public void animateTo(GeoPoint point) {
		// The centre moves at once, without the library's animation.
		mCenter = point;
	}
}
