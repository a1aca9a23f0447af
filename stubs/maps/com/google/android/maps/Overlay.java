/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which is not served: it
 * lets the app's map screens run, and draws no map tiles.
 */
package com.google.android.maps;

public abstract class Overlay {
	/**
	 * A tap at a point of the map; no overlay here takes it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
