/*
 * Feeds the base feed fragment with the logged-in user's items, fetched through NoteplateFeedQuery
 * built on the hosting activity.
 */
package com.peldaren.SummonAuntie;

import com.peldaren.SummonAuntie.helpers.NoteplateFeedQuery;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;

import java.util.List;

/**
 * The logged-in user's own feed: messages on the plates that user follows.
 */
public class NoteplateMyFeedFragment extends BaseNoteplateFeedFragment {
	@Override
	protected List<JsonNoteplateFeedItem> getFeedItems() {
		return new NoteplateFeedQuery(getActivity()).getMyFeeds();
	}
}
