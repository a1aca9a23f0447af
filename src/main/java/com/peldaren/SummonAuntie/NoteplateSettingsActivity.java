/*
 * Settings screen that lists the followed plates under a header showing the stored user's display
 * name. On every resume it clears the plate manager's cache, loads the follow list in the
 * background and builds a new sectioned adapter. Without stored user data or a display name it
 * sets the feed-refresh result and finishes. Follow and unfollow go through dialogs that start
 * SettingsSetIsFollowingPlateTask, and when that task completes it calls initData again so the
 * list is reloaded. The header row's settings button opens the user preference screen.
 */
package com.peldaren.SummonAuntie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.peldaren.SummonAuntie.adapters.NoteplatePlatesListAdapter;
import com.peldaren.SummonAuntie.adapters.SeparatedListAdapter;
import com.peldaren.SummonAuntie.helpers.NoteplateNumberPlateManager;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonNumberPlate;
import com.peldaren.SummonAuntie.models.JsonUserData;

import java.util.List;

public class NoteplateSettingsActivity extends BaseNoteplateActivity {

	private SharedPreferenceHelper mSharedPreferenceHelper;
	private NoteplateNumberPlateManager mNoteplateNumberPlateManager;

	private ListView mListViewSettings;
	private Button mButtonAddPlate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteplate_settings);

		mSharedPreferenceHelper = new SharedPreferenceHelper(this);
		mNoteplateNumberPlateManager = new NoteplateNumberPlateManager(this);

		mListViewSettings = (ListView) findViewById(R.id.listViewSettings);

		mButtonAddPlate = (Button) findViewById(R.id.buttonAddPlate);
		
		initButtonAddPlate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initButtonAddPlate() {
		mButtonAddPlate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPlate();
			}
		});
	}

	/**
	 * Prompt dialog for a plate name; the typed text is sent as is, even if empty, and Cancel does
	 * nothing.
	 */
	private void addPlate() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(""); 
		alert.setMessage("Enter plate to follow."); 

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Add", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
				String plateName = input.getText().toString();
				// true asks the task to follow the plate.
				new SettingsSetIsFollowingPlateTask(NoteplateSettingsActivity.this, plateName, true).execute((Void) null);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			} 
		});

		alert.show();
	}

	private void initData(){

		JsonUserData userData = mSharedPreferenceHelper.getUserData();

		// The display name also serves as the list's section header, so a missing or empty one
		// ends the screen instead of loading.
		if (userData == null || userData.display_name == null || userData.display_name.length() == 0 ){
			setResult(Constants.RESULT_CODE_REFRESH_MY_FEED);
			finish();
		} else {

			String displayName = userData.display_name;

			new LoadPlatesData(displayName).execute((Void) null);
		}
	}

	/**
	 * mNumberPlates is set in doInBackground and read in onPostExecute, and AsyncTask runs the
	 * second after the first.
	 */
	private class LoadPlatesData extends AsyncTask<Void, Void, Void> {

		String mDisplayName;
		List<JsonNumberPlate> mNumberPlates;

		public LoadPlatesData(String displayName){
			this.mDisplayName = displayName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			mNoteplateNumberPlateManager.clearCache();
			mNumberPlates = mNoteplateNumberPlateManager.getFollowList();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			dismissProgressDialog();

			// A new adapter is built on each load, with one section titled by the display name;
			// header rows use plate_settings_list_item and show the title in textViewUsername.
			NoteplateSettingsAdapter separatedListAdapter = new NoteplateSettingsAdapter(NoteplateSettingsActivity.this, R.layout.plate_settings_list_item, R.id.textViewUsername);
			NoteplatePlatesListAdapter noteplatePlatesListAdapter = new NoteplatePlatesListAdapter(NoteplateSettingsActivity.this);
			noteplatePlatesListAdapter.setItems(mNumberPlates);
			separatedListAdapter.addSection(mDisplayName, noteplatePlatesListAdapter);
			
			mListViewSettings.setAdapter(separatedListAdapter);
			separatedListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Wires the buttons on each row as it is handed out, so recycled views get the listener for
	 * their current item.
	 */
	private class NoteplateSettingsAdapter extends SeparatedListAdapter {

		public NoteplateSettingsAdapter(Context context, int headerResourceId,
				int headerTextViewResId) {
			super(context, headerResourceId, headerTextViewResId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			Object obj = getItem(position);
			// Any item that is not a JsonNumberPlate is taken to be the section header, which
			// carries the settings button.
			if (!(obj instanceof JsonNumberPlate)) {	
				Button buttonSettings = (Button) view.findViewById(R.id.buttonSettings);
				buttonSettings.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opened with request code 0, and the result is not read here; the list
						// reloads in onResume anyway.
						startActivityForResult(NoteplateUserPreferenceActivity.class, 0); 
					}
				});
			} else {
				// Final so the click listener keeps this row's plate, not one from a later call.
				final JsonNumberPlate numberPlate = (JsonNumberPlate) obj;
				Button buttonClose = (Button) view.findViewById(R.id.buttonClose);
				// Only rows whose layout contains buttonClose get an unfollow handler.
				if (buttonClose != null) {
					buttonClose.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							unfollowPlate(numberPlate.name);
						}
					});
				}
			}
			return view;
		}
	}

	/**
	 * Asks for confirmation before unfollowing; "No" leaves everything unchanged.
	 */
	private void unfollowPlate(final String plateName) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("");
		alert.setMessage("Are you sure you want to unfollow?");

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new SettingsSetIsFollowingPlateTask(NoteplateSettingsActivity.this, plateName, false).execute((Void) null);
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();

	}

	/**
	 * Reuses SetIsFollowingPlateTask and, after the base post-execute work, reloads the list
	 * through initData.
	 */
	private class SettingsSetIsFollowingPlateTask extends SetIsFollowingPlateTask {

		public SettingsSetIsFollowingPlateTask(Context context, String plateName, boolean isFollowing) {
			super(context, plateName, isFollowing);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// Reloads whether or not the change succeeded.
			initData();
		}

	}
}
