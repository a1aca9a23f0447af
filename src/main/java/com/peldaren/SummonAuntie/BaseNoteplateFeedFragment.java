/*
 * Abstract list fragment that fetches feed items from the subclass's getFeedItems on an AsyncTask,
 * sorts them newest first, and shows them through a NoteplateFeedAdapter. Loads start in
 * onActivityCreated, in every onResume and from the refresh menu item. onPause cancels the task
 * that started most recently. Tapping an item opens the single-plate feed for that plate when user
 * data is stored, and otherwise shows a login toast.
 */
package com.peldaren.SummonAuntie;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.peldaren.SummonAuntie.adapters.NoteplateFeedAdapter;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseNoteplateFeedFragment extends SherlockListFragment {
	/**
	 * Written on the background thread and read in onPostExecute on the UI thread.
	 */
	private List<JsonNoteplateFeedItem> mFeedItems;
	/**
	 * Only the most recent task is held here, so onPause can cancel only that one.
	 */
	private GetFeedTask mPreviousBackgroundTask;
	/**
	 * Set to false when a load starts and to true once the adapter from a finished load is
	 * attached.
	 */
	private boolean mIsDataLoaded;
	private SharedPreferenceHelper mSharedPreferenceHelper;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Created before the click listener is set, because the listener reads user data through
		// it.
		mSharedPreferenceHelper = new SharedPreferenceHelper(getActivity());

		//Set our click listener, then load data.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//If you're logged in then view the single plate feed, otherwise Toast that they need to login
				if (mSharedPreferenceHelper.getUserData() == null) {
					Toast.makeText(getActivity(), "Please login", Toast.LENGTH_SHORT).show();
				}
				else {
					JsonNoteplateFeedItem item = (JsonNoteplateFeedItem) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), NoteplateSinglePlateFeedActivity.class);
					intent.putExtra("PlateName", item.plate);
					startActivity(intent);
				}
			}
		});

		//Load data
		loadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's onCreateOptionsMenu is never called, and the refresh
		// item would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.noteplate_feed, menu);
		super.onCreateOptionsMenu(menu, inflater);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuItemRefresh) {
			loadData();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void loadData() {
		mIsDataLoaded = false;

		//Background feed loading
		mPreviousBackgroundTask = new GetFeedTask();
		mPreviousBackgroundTask.execute((Void)null);
	}

	/**
	 * Called on the background thread. It may return null, and any exception it throws is
	 * swallowed.
	 */
	protected abstract List<JsonNoteplateFeedItem> getFeedItems();

	@Override
	public void onResume() {
		super.onResume();
		// The first display runs loadData from both onActivityCreated and here, so two tasks
		// start; the field keeps only the second.
		loadData();
	}

	@Override
	public void onPause() {
		//In resume we kicked off our background task.  On pause we cancel it.
		super.onPause();
		if (mPreviousBackgroundTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the adapter is not replaced after
			// pause.
			mPreviousBackgroundTask.cancel(true);
		}
	}

	private class GetFeedTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list and shows the progress indicator until onPostExecute runs.
			setListShown(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mFeedItems = getFeedItems();
				
				if(mFeedItems != null) {
					//Sort the items so latest ones are at top
					Collections.sort(mFeedItems, new Comparator<JsonNoteplateFeedItem>() {
						public int compare(JsonNoteplateFeedItem itemA, JsonNoteplateFeedItem itemB) {
							//B-A = reverse chronological (latest at top), A-B = chronological (earliest at top)
							int diff = (int) (itemB.created_unix - itemA.created_unix);
							return diff;
						}
					});
				}
			}
			catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				setListShown(true);

				NoteplateFeedAdapter adapter = new NoteplateFeedAdapter(getActivity());
				// A null result from getFeedItems is passed on as it is.
				adapter.setItems(mFeedItems);
				setListAdapter(adapter);
				mIsDataLoaded = true;
			}
			catch (Exception ex) {
			}
		}
	}
}
