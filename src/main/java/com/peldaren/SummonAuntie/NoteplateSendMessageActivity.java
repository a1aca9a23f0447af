/*
 * Screen for sending a text message to a number plate. An optional "PlateName" intent extra fills
 * in the plate field and locks it. The send menu item reads both fields and starts
 * SendMessageTask. That task calls NoteplateNumberPlateManager.sendMessage in the background, then
 * closes the screen on success or shows a toast on failure.
 */
package com.peldaren.SummonAuntie;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldaren.SummonAuntie.helpers.NoteplateNumberPlateManager;

public class NoteplateSendMessageActivity extends BaseNoteplateActivity {

	private NoteplateNumberPlateManager mNoteplateNumberPlateManager;
	private EditText mEditTextMessage;
	private EditText mEditTextPlate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteplate_send_message);

		mNoteplateNumberPlateManager = new NoteplateNumberPlateManager(this);

		mEditTextPlate = (EditText) findViewById(R.id.editTextPlate);
		mEditTextMessage = (EditText) findViewById(R.id.editTextMessage);

		String plateName = getIntent().getStringExtra("PlateName");
		// A null or empty extra leaves the field editable; a value such as "ABC123" is shown and
		// the field is disabled so the target can't be changed.
		if (plateName != null && plateName.length() > 0) {
			mEditTextPlate.setText(plateName);
			mEditTextPlate.setEnabled(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the send item is handled here; the superclass still gets every item, including this
		// one.
		if (item.getItemId() == R.id.menuItemSendMessage) {
			sendMessage();
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendMessage() {
		String plateName = mEditTextPlate.getText().toString();
		String message = mEditTextMessage.getText().toString();
		new SendMessageTask(plateName, message).execute((Void) null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.noteplate_send_message, menu);
		// Returning true is what makes the inflated menu appear.
		return true;
	}

	/**
	 * Its Boolean is true when the message was sent.
	 */
	private class SendMessageTask extends AsyncTask<Void, Void, Boolean> {

		private String mPlateName;
		private String mMessage;

		public SendMessageTask(String plateName, String message) {
			mPlateName = plateName;
			mMessage = message;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "Please wait...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on the background thread with the field text as read, empty or not.
			return mNoteplateNumberPlateManager.sendMessage(mPlateName, mMessage);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			dismissProgressDialog();

			// On failure the screen stays open, so the user keeps the text and can try again.
			if (success) {
				finish();
			} else {
				showToast("Failed to send message.");
			}
		}
	}

}
