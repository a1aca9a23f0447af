/*
 * Login screen with three ways in: username and password, Facebook, or a link to sign-up, plus a
 * skip button that just closes it. The password path runs LoginTask in the background through
 * NoteplateAccountManager and opens the feed on success. The Facebook path authorizes with the
 * SDK, saves the access token, asks the Graph "me" endpoint for profile fields, then logs in with
 * the Facebook id or registers or connects an account. onActivityResult handles the sign-up
 * screen's result and passes every other result to the Facebook SDK so authorization can finish.
 * The account manager, its preference helper and the Facebook object are set up once in onCreate
 * and shared by all handlers.
 */
package com.peldaren.SummonAuntie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.peldaren.SummonAuntie.helpers.JsonQuery;
import com.peldaren.SummonAuntie.helpers.NoteplateAccountManager;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonFacebookAccountData;
import com.peldaren.SummonAuntie.models.JsonUserData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class NoteplateLoginActivity extends BaseNoteplateLoginActivity {

	/**
	 * Request code for the sign-up screen, so onActivityResult can tell its result apart from
	 * Facebook's authorization result.
	 */
	private static final int REQ_CODE = 312;

	private Button			  mButtonFBLogin;
	private Button 			  mButtonLogin;
	private Button 			  mButtonSignUp;
	private Button 			  mButtonSkip;

	private EditText 		  mEditTextUsername;
	private EditText 		  mEditTextPassword;

	private Context 		  mContext;
	private SharedPreferenceHelper mSharedPreferenceHelper;
	private NoteplateAccountManager mNoteplateAccountManager;
	private Facebook      	  mFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteplate_login);
		
		// Created first because the Facebook instance and the preference helper below are both
		// taken from it.
		mNoteplateAccountManager = new NoteplateAccountManager(this);
		mFacebook                = mNoteplateAccountManager.getFacebook();

		mButtonLogin      = (Button) findViewById(R.id.buttonLogin);
		mButtonSignUp     = (Button) findViewById(R.id.buttonSignUp);
		mButtonSkip       = (Button) findViewById(R.id.buttonSkip);
		mButtonFBLogin    = (Button) findViewById(R.id.buttonFacebookLogin);
		mEditTextUsername = (EditText) findViewById(R.id.editTextUsername);
		mEditTextPassword = (EditText) findViewById(R.id.editTextPassword);

		mSharedPreferenceHelper = mNoteplateAccountManager.getSharedPreferenceHelper();

		// Listeners are attached only after every view is looked up, because each init method uses
		// its button field.
		initFBButtonLogin();
		initButtonLogin();
		initButtonSignUp();
		initButtonSkip();
	}

	private void initFBButtonLogin() {
		mButtonFBLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fbLogin();
			}
		});
		
	}

	/**
	 * AsyncFacebookRunner calls the listener from its own worker thread, so the account manager
	 * calls inside onComplete run off the UI thread.
	 */
	private void getFBUserInfo() {
		Bundle bundle = new Bundle();

		// Limits the response to the fields that JsonFacebookAccountData reads below.
		bundle.putString("fields", "id,email,last_name,first_name,gender");

		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
		asyncRunner.request("me", bundle, new RequestListener() {

			@Override
			public void onComplete(String response, Object state) {
				try {
					JsonFacebookAccountData jsonFacebookAccountData = JsonQuery.getItemByJsonString(JsonFacebookAccountData.class , response);

					// A null parse result or a filled error field both go to the else branch,
					// which only logs.
					if (jsonFacebookAccountData!=null && jsonFacebookAccountData.error==null){
								
							long fbId  = jsonFacebookAccountData.id;
							String email = jsonFacebookAccountData.email;
							// Last name comes first, e.g. last_name "Smith" and first_name "John"
							// give "Smith John".
							String display_name = jsonFacebookAccountData.last_name + " " + jsonFacebookAccountData.first_name;
							
							// An id of zero or less is treated as missing, and nothing further
							// happens.
							if (fbId > 0) {
								// Tries an existing account for this Facebook id first; null means
								// none was found, so the else branch registers or connects one
								// with the name and email.
								JsonUserData userData = mNoteplateAccountManager.loginWithFacebookAccount(fbId);
								if (userData != null) {
									mNoteplateAccountManager.updateAndroidId();
									startActivity(NoteplateFeedActivity.class);
									finish();
								} else {
									userData = mNoteplateAccountManager.fbRegistrationOrConnect(fbId, display_name, email);
									// If registration also returns null, the user stays on this
									// screen with no message.
									if (userData != null) {
											mNoteplateAccountManager.updateAndroidId();
											startActivity(NoteplateFeedActivity.class);
									}
								}
							}
					} else {
						Log.d("JsonFacebookAccountData", "is empty");
					}
				} catch (FacebookError e) {
					e.printStackTrace();
				}
			}

			// These failure callbacks are empty, so a failed request leaves the screen as it is,
			// silently.
			@Override
			public void onIOException(IOException e, Object state) {
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
			}
		});

	}

	private void fbLogin(){

		// The dialog's outcome comes back through onActivityResult's authorizeCallback, which then
		// calls this listener.
		mFacebook.authorize(this, new String[] { "email", "user_birthday ", "user_location" },
				new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				// When the session is not valid, the Facebook object is fetched again from the
				// account manager, and the token is read from that instance.
				if (!mFacebook.isSessionValid()) {
					mFacebook = mNoteplateAccountManager.getFacebook();
				}
				String _token = mFacebook.getAccessToken();
				mSharedPreferenceHelper.setFBAccessToken(_token);
				getFBUserInfo();
			}

			// Errors and cancel do nothing, so a failed or dismissed authorization just leaves the
			// login screen showing.
			@Override
			public void onFacebookError(FacebookError error) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the sign-up screen returning RESULT_OK sets the refresh result, and this screen
		// stays open; a cancelled sign-up result goes to authorizeCallback like any Facebook
		// result.
		if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
			setResult(Constants.RESULT_CODE_REFRESH_MY_FEED);
		} else {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Closes the screen without setting any result.
	 */
	private void initButtonSkip() {
		mButtonSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	private void initButtonLogin() {
		mButtonLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = mEditTextUsername.getText().toString();
				String password = mEditTextPassword.getText().toString();
				// Field text is read at click time and passed as is, empty strings included.
				new LoginTask(username, password).execute((Void) null);
			}
		});
	}

	private void initButtonSignUp() {
		mButtonSignUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(NoteplateSignupActivity.class, REQ_CODE);
			}
		});
	}


	/**
	 * Password login off the UI thread; its Boolean means failure, so true is a failed login.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {
		
		private String mUsername;
		private String mPassword;

		public LoginTask(String username, String password) {
			mUsername = username;
			mPassword = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("", "Please wait..."); 
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A null user from the account manager counts as failure.
			boolean loginUnSuccessful = mNoteplateAccountManager.loginWithNotePlateAccount(mUsername, mPassword) == null;
			return loginUnSuccessful;
		}

		@Override
		protected void onPostExecute(Boolean unsuccessful) {
			super.onPostExecute(unsuccessful);
			dismissProgressDialog();
			if (unsuccessful) {
				showToast("Login failed!");
			} else {
				// On success it updates the Android id, sets the refresh result for the caller,
				// opens the feed and closes this screen.
				mNoteplateAccountManager.updateAndroidId();
				setResult(Constants.RESULT_CODE_REFRESH_MY_FEED);
				startActivity(NoteplateFeedActivity.class);
				finish();
			}
		}
	}
}
