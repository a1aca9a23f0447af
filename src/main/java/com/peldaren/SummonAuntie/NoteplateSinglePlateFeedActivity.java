/*
 * Shows the feed of one number plate, named by the "PlateName" intent extra, and lets the user
 * follow it, unfollow it or send it a message. onCreate checks the extra, wires the buttons and
 * starts LoadDataTask. That task fetches the plate's feed items and the user's follow list off the
 * main thread, then fills the adapter and sets the follow toggle. The menu's refresh item reruns
 * the same task. Follow changes go through SetIsFollowingPlateTask, and messaging passes the plate
 * name to NoteplateSendMessageActivity under the same extra key.
 */
package com.peldaren.SummonAuntie;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldaren.SummonAuntie.adapters.NoteplateFeedAdapter;
import com.peldaren.SummonAuntie.helpers.NoteplateFeedQuery;
import com.peldaren.SummonAuntie.helpers.NoteplateNumberPlateManager;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;
import com.peldaren.SummonAuntie.models.JsonNumberPlate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteplateSinglePlateFeedActivity extends NoteplateActivity {
	private ListView mListViewFeedItems;
	private TextView mTextViewPlateName;
	private Button mButtonSendMessage;
	private ToggleButton mButtonFollow;
	
	/**
	 * Set once in onCreate after validation. Read by the button listeners and by LoadDataTask on
	 * its background thread.
	 */
	private String mPlateName;
	private NoteplateFeedAdapter mNoteplateFeedAdapter;
	private NoteplateNumberPlateManager mNoteplateNumberPlateManager;
	private NoteplateFeedQuery mNoteplateFeedQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.noteplate_single_plate_feed);
		
		mListViewFeedItems = (ListView)findViewById(R.id.listViewFeedItems);
		mTextViewPlateName = (TextView)findViewById(R.id.textViewPlate);
		mButtonSendMessage = (Button)findViewById(R.id.buttonSendMessage);
		mButtonFollow = (ToggleButton)findViewById(R.id.buttonFollow);
		
		mNoteplateFeedAdapter = new NoteplateSingleFeedAdapter(this);
		mListViewFeedItems.setAdapter(mNoteplateFeedAdapter);
		
		String plateName = getIntent().getStringExtra("PlateName");
		
		// A missing or empty extra ends the activity here, before the managers are created and
		// before LoadDataTask is started.
		if(plateName == null || plateName.length() == 0) {
			showToast("Invalid plate name.");
			finish();
			return;
		}
		
		mPlateName = plateName;
		mTextViewPlateName.setText(mPlateName);
		
		initButtonSendMessage();
		
		mNoteplateNumberPlateManager = new NoteplateNumberPlateManager(this);
		mNoteplateFeedQuery = new NoteplateFeedQuery(this);
		
		initButtonFollow();
		
		initData();
	}
	
	private void initData() {
		new LoadDataTask().execute((Void) null);
	}
	
	private void initButtonFollow() {
		mButtonFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its checked state before the click listener runs, so this
				// reads the state the user just chose: checked asks to follow, unchecked to
				// unfollow.
				boolean isChecked = mButtonFollow.isChecked();
				
				new SetIsFollowingPlateTask(NoteplateSinglePlateFeedActivity.this, mPlateName, isChecked)
				.execute((Void) null);
			}
		});
	}
	
	private void initButtonSendMessage() {
		mButtonSendMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteplateSinglePlateFeedActivity.this, NoteplateSendMessageActivity.class);
				intent.putExtra("PlateName", mPlateName);
				startActivity(intent);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		getSupportMenuInflater().inflate(R.menu.noteplate_feed, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();

		// Any other item falls through to the base class handling.
		if (itemId == R.id.menuItemRefresh) {
			initData();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	// Feed adapter for a single plate: the plate name column is hidden
	private class NoteplateSingleFeedAdapter extends NoteplateFeedAdapter {
		
		public NoteplateSingleFeedAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Runs for every row, recycled views included, so the plate label is hidden each time.
			// The parent adapter's row layout must contain textViewPlate.
			View v = super.getView(position, convertView, parent);
			
			View textViewPlate = v.findViewById(R.id.textViewPlate);
			textViewPlate.setVisibility(View.GONE);
			
			return v;
		}
	}
	
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private List<JsonNoteplateFeedItem> mFeedItems;
		/**
		 * Starts false and is set true only when the follow list contains this plate;
		 * onPostExecute copies it to the toggle.
		 */
		private boolean mIsFollowing;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgressDialog("", "Loading...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread. A null result skips sorting and is handed to the adapter
			// as is.
			mFeedItems = mNoteplateFeedQuery.getFeedsByPlateName(mPlateName);
			
			if(mFeedItems != null) {
				// Newest first
				Collections.sort(mFeedItems, new Comparator<JsonNoteplateFeedItem>() {

					@Override
					public int compare(JsonNoteplateFeedItem lhs, JsonNoteplateFeedItem rhs) {
						// Sorts in descending order of created_unix. For items created at 100 and
						// 200, comparing the 100 item with the 200 item returns 200 - 100 = 100,
						// which is positive, so the 200 item comes first.
						return (int)(rhs.created_unix - lhs.created_unix);
					}
				});
			}
			
			List<JsonNumberPlate> plates = mNoteplateNumberPlateManager.getFollowList();
			
			for (JsonNumberPlate jsonNumberPlate : plates) {
				// Names are compared ignoring case, so "abc123" in the follow list matches the
				// plate "ABC123". The first match ends the scan.
				if(mPlateName.equalsIgnoreCase(jsonNumberPlate.name)) {
					mIsFollowing = true;
					break;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			dismissProgressDialog();
			
			// Back on the main thread, the progress dialog is closed and the whole item list is
			// replaced before the adapter is told to redraw.
			mNoteplateFeedAdapter.setItems(mFeedItems);
			mNoteplateFeedAdapter.notifyDataSetChanged();
			
			mButtonFollow.setChecked(mIsFollowing);
		}
		
	}
}
