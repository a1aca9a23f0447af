/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which is not served: it
 * lets the app's map screens run, and draws no map tiles.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
