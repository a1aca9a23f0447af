/*
 * Binds plates to rows that show each plate's name, inflating the row layout only when no recycled
 * row is offered. setItems swaps the list without notifying, so callers must notify the adapter
 * themselves.
 */
package com.peldaren.SummonAuntie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldaren.SummonAuntie.R;
import com.peldaren.SummonAuntie.models.JsonNumberPlate;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of plate names, each with a close button that the screen wires up.
 */
public class NoteplatePlatesListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null: setItems turns null into an empty list, so getCount is 0 before any data.
	 */
	private List<JsonNumberPlate> mItems = new ArrayList<JsonNumberPlate>();

	public NoteplatePlatesListAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<JsonNumberPlate> items) {
		mItems = (items == null) ? new ArrayList<JsonNumberPlate>() : items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The plate's own id, which an item click listener receives as its id argument.
		return mItems.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is; only the name text is overwritten here, so anything
		// else set on the row stays.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.noteplate_plate_item, parent, false);
		}
		((TextView) view.findViewById(R.id.textViewPlateName)).setText(mItems.get(position).name);
		return view;
	}
}
