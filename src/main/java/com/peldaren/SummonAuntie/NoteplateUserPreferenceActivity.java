/*
 * Lets a signed-in user edit their display name, email and password, or log out. onCreate loads
 * the stored user data through the account manager's shared-preference helper and fills the name
 * and email fields. Saving checks the email and that both password fields match, copies the fields
 * into the user data and sends it with SaveUserPreference. On success the activity returns
 * RESULT_CODE_REFRESH_MY_FEED and closes. Logout runs LogoutTask and opens the feed screen on
 * success.
 */
package com.peldaren.SummonAuntie;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.peldaren.SummonAuntie.helpers.NoteplateAccountManager;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonUserData;

import java.util.regex.Pattern;

public class NoteplateUserPreferenceActivity extends NoteplateActivity {
	private NoteplateAccountManager mNoteplateAccountManager;
	
	private Button mButtonLogout;
	private Button mButtonSaveUserPreference;
	private EditText mEditTextDisplayName;
	private EditText mEditTextEmail;
	private EditText mEditTextPassword;
	private EditText mEditTextConfirmPassword;
	
	private JsonUserData mUserData;
	private SharedPreferenceHelper mSharedPreferenceHelper;
	
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	private void initButtonSaveUserPreference() {
		mButtonSaveUserPreference.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean hasNoError=true;
				userData = mUserData;
				
				// Both checks run even when the first one fails, so two toasts may show. Focus
				// ends on the password field, since it is requested last.
				if(!checkEmail(mEditTextEmail.getText().toString())) {
					hasNoError=false;
					showToast("Invalid email.");
					mEditTextEmail.requestFocus();
				} 
				
				if(!checkPassword()) {
					hasNoError=false;
					showToast("Passwords not matched");
					mEditTextPassword.requestFocus();
					mEditTextPassword.setText("");
					mEditTextConfirmPassword.setText("");
				}
				
				if(hasNoError) {
					userData.display_name=mEditTextDisplayName.getText().toString();
					userData.email=mEditTextEmail.getText().toString();
					// Blank password fields pass the match check, because empty equals empty, and
					// they leave the stored password unchanged.
					if(mEditTextPassword.getText().length()>0)
						userData.password=mEditTextPassword.getText().toString();
					
					new SaveUserPreference().execute((Void) null);
					
				}
			}
		});
	}
	/**
	 * Set from mUserData by the save click and read by SaveUserPreference on its background
	 * thread.
	 */
	private JsonUserData userData;
	private boolean checkPassword() {
		return mEditTextPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString());
	}

	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	private void initButtonLogout() {
		mButtonLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LogoutTask().execute((Void) null);
			}
		});
	}
	
	
	private class SaveUserPreference extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgressDialog("", "Saving...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return mNoteplateAccountManager.saveUserData(userData);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			dismissProgressDialog();
			
			// RESULT_CODE_REFRESH_MY_FEED tells the calling activity that its feed should be
			// reloaded.
			if(result) {
				setResult(Constants.RESULT_CODE_REFRESH_MY_FEED);
				finish();
			} else {
				showToast("Saving failed.");
			}
		}
	}
	
	private class LogoutTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			showProgressDialog("", "Loading...");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return mNoteplateAccountManager.logout();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			dismissProgressDialog();
			
			if(result) {
				// Opens the feed screen through the inherited startActivity(Class) helper.
				startActivity(NoteplateFeedActivity.class);
			} else {
				showToast("Logout failed.");
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.noteplate_user_preference);
		
		mNoteplateAccountManager = new NoteplateAccountManager(this);
		
		mSharedPreferenceHelper = mNoteplateAccountManager.getSharedPreferenceHelper();
		// Read once here; its name and email prefill the form.
		mUserData = mSharedPreferenceHelper.getUserData();
		
		mButtonLogout = (Button)findViewById(R.id.buttonLogout);
		mButtonSaveUserPreference = (Button)findViewById(R.id.buttonSaveUserPreference);
		mEditTextDisplayName = (EditText)findViewById(R.id.editTextDisplayName);
		mEditTextEmail = (EditText)findViewById(R.id.editTextEmail);
		mEditTextPassword = (EditText)findViewById(R.id.editTextPassword);
		mEditTextConfirmPassword = (EditText)findViewById(R.id.editTextConfirmPassword);
	
		mEditTextDisplayName.setText(mUserData.display_name);
		mEditTextEmail.setText(mUserData.email);
		
		initButtonLogout();
		initButtonSaveUserPreference();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this screen without an options menu.
		return false;
	}
}
