/*
 * Feed fragment that shows every note-plate item. getFeedItems fetches them all through
 * NoteplateFeedQuery, and once the activity is created the fragment's view gets the all-feed
 * background.
 */
package com.peldaren.SummonAuntie;

import android.os.Bundle;

import com.peldaren.SummonAuntie.helpers.NoteplateFeedQuery;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;

import java.util.List;

public class NoteplateAllFeedFragment extends BaseNoteplateFeedFragment {
	private List<JsonNoteplateFeedItem> mFeedItems;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setBackgroundResource(R.drawable.bg_np_feed_all);
	}

	@Override
	protected List<JsonNoteplateFeedItem> getFeedItems() {
		return new NoteplateFeedQuery(getActivity()).getAllFeeds();
	}
}
