/*
 * Keeps map markers in a list and shows a dialog with the tapped item's title and snippet. Items
 * arrive one at a time through addOverlayItem, which repopulates the overlay; ItemizedOverlay then
 * reads them back by index through size and createItem.
 */
package com.peldaren.SummonAuntie;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers of the alert map. Tapping one shows its title and snippet.
 */
public class AlertMapItemizedOverLay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public AlertMapItemizedOverLay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker image by its bottom centre, so the pin's tip sits
		// on the point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlayItem(OverlayItem overlayItem) {
		mOverlays.add(overlayItem);
		// populate makes ItemizedOverlay read size and createItem again; without it a newly added
		// item is not drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		dialog.show();
		// True consumes the tap.
		return true;
	}
}
