/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which is not served: it
 * lets the app's map screens run, and draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the overlays, the centre, the zoom level and the traffic and zoom-control flags.
 */
public class MapView extends View {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController();
	private boolean mTraffic;
	private boolean mBuiltInZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		// Any Context is accepted, whereas the library throws IllegalArgumentException unless the
		// view sits in a MapActivity.
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	public int getZoomLevel() {
		return mController.mZoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public boolean isBuiltInZoomControls() {
		return mBuiltInZoomControls;
	}

	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public boolean isTraffic() {
		return mTraffic;
	}
}
