/*
 * Sign-up screen. The sign-up button reads username, password and email and runs SignUpTask. On
 * success that task sets RESULT_OK for the caller and starts LoginTask with the same credentials.
 * LoginTask logs in, saves the user data, clears the stored Facebook token and updates the Android
 * id, then opens the feed; if login fails it opens the login screen. The terms button and the
 * linked terms text lead to the terms screen.
 */
package com.peldaren.SummonAuntie;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peldaren.SummonAuntie.helpers.NoteplateAccountManager;
import com.peldaren.SummonAuntie.models.JsonUserData;

public class NoteplateSignupActivity extends BaseNoteplateLoginActivity {
	
	private Button 				   mButtonSignUp;
	private Button				   mButtonTermsAndConditions;
	
	private EditText               mEditTextEmail;
	private EditText               mEditTextPassword;
	private EditText               mEditTextUsername;
	private TextView               mTextViewTermsAndConditions;
	
	private NoteplateAccountManager noteplateAccountManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteplate_signup);

		noteplateAccountManager = new NoteplateAccountManager(this);
		mTextViewTermsAndConditions = (TextView) findViewById(R.id.textViewTermsAndConditions);
		// Lets links inside the terms text respond to taps.
		mTextViewTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
		
		mEditTextUsername = (EditText) findViewById(R.id.editTextUsername);
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);
		mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);

		mButtonTermsAndConditions = (Button) findViewById(R.id.buttonTermsAndConditions);
		mButtonSignUp = (Button) findViewById(R.id.buttonSignUp);
		
		initButtonSignUp();
		initButtonTermsAndConditions();
	}
	
	private void initButtonTermsAndConditions() {
		mButtonTermsAndConditions.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(NoteplateSignupActivity.this, TermsAndConditionsActivity.class);
				startActivity(i);
			}
		});
	}

	private void initButtonSignUp() {
		mButtonSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mEditTextUsername.getText().toString();
				String password = mEditTextPassword.getText().toString();
				String email     = mEditTextEmail.getText().toString();
				new SignUpTask(username, password, email).execute((Void) null);
			}
		});
	}

	/**
	 * Login that runs right after a successful sign-up; all account work, including saving the
	 * user, happens in doInBackground.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		private String  mUsername;
		private String  mPassword;

		public LoginTask(String username, String password) {
			mUsername  = username;
			mPassword = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "Please wait...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean loginSuccessful = false;
			JsonUserData jsonUserData = noteplateAccountManager.loginWithNotePlateAccount(mUsername, mPassword);

			// Nothing is saved or changed unless the login returned a user.
			if (jsonUserData != null) {
				loginSuccessful = true;
				noteplateAccountManager.getSharedPreferenceHelper().setUserData(jsonUserData);
				// Setting the token to null means a token kept from an earlier Facebook login is
				// no longer stored.
				noteplateAccountManager.getSharedPreferenceHelper().setFBAccessToken(null);
				noteplateAccountManager.updateAndroidId();
			}
			return loginSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean successful) {
			super.onPostExecute(successful);
			dismissProgressDialog(); 
			if (successful) {
				showToast("Login successfully!");
				// This RESULT_OK is what NoteplateLoginActivity checks together with its request
				// code to refresh the feed.
				setResult(Activity.RESULT_OK, new Intent());
				startActivity(NoteplateFeedActivity.class);
			} else {
				// A failed login opens the login screen as a new activity, with no message.
				startActivity(NoteplateLoginActivity.class);
			}
		}
	}
	
	private class SignUpTask extends AsyncTask<Void, Void, Boolean> {

		private String  mUsername;
		private String  mPassword;
		private String  mEmail;

		public SignUpTask(String username, String password, String email) {
			mUsername  = username;
			mPassword = password;
			mEmail = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "Please wait..."); 
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// signUp only registers; the login is a separate task started afterward.
			boolean signUpSuccessful = noteplateAccountManager.signUp(mUsername, mPassword, mEmail);
			return signUpSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean signUpSuccessful) {
			super.onPostExecute(signUpSuccessful);
			dismissProgressDialog(); 
			if (signUpSuccessful) {
				// The result is set before the login starts, so the caller sees RESULT_OK even if
				// that login then fails.
				setResult(Activity.RESULT_OK, new Intent());
				new LoginTask(mUsername,mPassword).execute((Void)null);
			} else {
				// On failure the form stays filled in so the user can correct it and try again.
				showToast("Sign up failed!");	
			}
		}
	}
}
