/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), which is not served: it
 * lets the app's map screens run, and draws no map tiles.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Items come from the subclass through createItem and size, and are read again on populate(). A
 * tap on an item's point reaches onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Puts the marker's bottom centre on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// Only a tap exactly on an item's point counts, whereas the library hit-tests the drawn
		// marker's area around it.
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getPoint().equals(point)) {
				return onTap(i);
			}
		}
		return false;
	}
}
