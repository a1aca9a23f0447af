/*
 * Binds a list of feed items to rows inflated from one layout, reusing a recycled row when the
 * list view offers one. setItems only swaps the list, so the caller must notify the adapter before
 * the list view redraws.
 */
package com.peldaren.SummonAuntie.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaren.SummonAuntie.R;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed rows: plate, message, writer's display name, time and avatar.
 */
public class NoteplateFeedAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null, so getCount answers 0 before setItems is called.
	 */
	private List<JsonNoteplateFeedItem> mItems = new ArrayList<JsonNoteplateFeedItem>();

	public NoteplateFeedAdapter(Context context) {
		mContext = context;
	}

	public void setItems(List<JsonNoteplateFeedItem> items) {
		// A null list becomes empty; any other list is kept as given, so later changes to it show
		// up in the adapter.
		mItems = (items == null) ? new ArrayList<JsonNoteplateFeedItem>() : items;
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
		// The item's own id, so a click handler gets the feed item's id rather than the position.
		return mItems.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.noteplate_feed_item, parent, false);
		}
		// Every field is set on each call, so a recycled row keeps nothing of its earlier item;
		// for the time, 60 seconds becomes 60000 ms before DateUtils phrases it relative to now.
		JsonNoteplateFeedItem item = mItems.get(position);
		((TextView) view.findViewById(R.id.textViewPlate)).setText(item.plate);
		((TextView) view.findViewById(R.id.textViewMessage)).setText(item.msg);
		((TextView) view.findViewById(R.id.textViewDisplayName)).setText(item.display_name);
		// created_unix is in seconds.
		((TextView) view.findViewById(R.id.textViewTime)).setText(
				DateUtils.getRelativeTimeSpanString(item.created_unix * 1000));
		((ImageView) view.findViewById(R.id.imageViewAvatar)).setImageBitmap(item.bitmapAvatar);
		return view;
	}
}
