/*
 * Joins several adapters into one list, putting a header row before each section's rows. Every
 * position is mapped by locate to a section and an inner position, and getItem, getItemViewType
 * and getView all go through that mapping. View types are numbered with headers as 0 and each
 * section's own types shifted past those of the sections before it, so recycled views never pass
 * between sections.
 */
package com.peldaren.SummonAuntie.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists sections one after another, each a header row with its title followed by the rows of its
 * adapter. getItem gives the title for a header row.
 */
public class SeparatedListAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;

	private Context mContext;
	private int mHeaderResourceId;
	private int mHeaderTextViewResId;
	private List<String> mTitles = new ArrayList<String>();
	/**
	 * Parallel to mTitles: index i of both lists is the same section.
	 */
	private List<Adapter> mSections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context, int headerResourceId, int headerTextViewResId) {
		mContext = context;
		mHeaderResourceId = headerResourceId;
		mHeaderTextViewResId = headerTextViewResId;
	}

	public void addSection(String title, Adapter adapter) {
		mTitles.add(title);
		mSections.add(adapter);
	}

	/**
	 * The section that holds the position, and the position within it: -1 for its header.
	 */
	private int[] locate(int position) {
		for (int section = 0; section < mSections.size(); section++) {
			// Each section takes its rows plus one header. With sections of 2 and 3 rows, position
			// 0 gives {0,-1}, position 2 gives {0,1}, position 3 gives {1,-1} and position 6 gives
			// {1,2}; position 7 runs past the end and throws IndexOutOfBoundsException.
			int size = mSections.get(section).getCount() + 1;
			if (position < size) {
				return new int[] { section, position - 1 };
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public Object getItem(int position) {
		int[] location = locate(position);
		if (location[1] < 0) {
			return mTitles.get(location[0]);
		}
		return mSections.get(location[0]).getItem(location[1]);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter adapter : mSections) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the shared header type.
		int count = 1;
		for (Adapter adapter : mSections) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int[] location = locate(position);
		if (location[1] < 0) {
			return TYPE_SECTION_HEADER;
		}
		// Example: section 0 has 2 view types, so inner type 0 of section 1 becomes 1 + 2 + 0 = 3.
		int type = 1;
		for (int section = 0; section < location[0]; section++) {
			type += mSections.get(section).getViewTypeCount();
		}
		return type + mSections.get(location[0]).getItemViewType(location[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list view ask isEnabled for each row, which keeps header rows from being
		// clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		// The combined position itself; the sections' own ids are not used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] location = locate(position);
		if (location[1] >= 0) {
			// getItemViewType keeps each section in its own type range, so the convertView passed
			// on is one this section's adapter made.
			return mSections.get(location[0]).getView(location[1], convertView, parent);
		}
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(mHeaderResourceId, parent, false);
		}
		((TextView) view.findViewById(mHeaderTextViewResId)).setText(mTitles.get(location[0]));
		return view;
	}
}
