/*
 * Handles account work against the Noteplate backend: each method builds form parameters, posts
 * them through JsonQuery to the base np_url string joined with a path for that action, and checks
 * the reply's status. Successful logins write the returned user into SharedPreferenceHelper, and
 * login, saveUserData and updateAndroidId log in again from that stored user to get a fresh access
 * token. Only updateAndroidId moves to a background thread; every other request runs on the
 * caller's thread, so those methods must be called off the UI thread.
 */
package com.peldaren.SummonAuntie.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.android.Facebook;
import com.peldaren.SummonAuntie.R;
import com.peldaren.SummonAuntie.models.JsonStatusResult;
import com.peldaren.SummonAuntie.models.JsonUserData;
import com.peldaren.SummonAuntie.models.JsonUserDataResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Noteplate accounts: login with a Noteplate or a Facebook account, sign-up, saving the user's
 * data and logout. A successful login stores the user, whose token every other request uses.
 */
public class NoteplateAccountManager 
{
	private Context mContext;
	private SharedPreferenceHelper mSharedPreferenceHelper;
	/**
	 * Created on first use by getFacebook.
	 */
	private Facebook mFacebook;
	
	public NoteplateAccountManager(Context context)
	{
		mContext = context;
		mSharedPreferenceHelper = new SharedPreferenceHelper(context);
	}
	
	public SharedPreferenceHelper getSharedPreferenceHelper()
	{
		return (mSharedPreferenceHelper);
	}
	
	/**
	 * One instance per manager, holding the stored Facebook token.
	 */
	public Facebook getFacebook()
	{
		if (mFacebook == null)
		{
			mFacebook = new Facebook(mContext.getString(R.string.fb_app_id));
			mFacebook.setAccessToken(mSharedPreferenceHelper.getFBAccessToken());
		}
		
		return (mFacebook);
	}
	
	/**
	 * The typed password is stored with the user, because login() logs in again with it.
	 */
	public JsonUserData loginWithNotePlateAccount(String username, String password)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		// Goes through loginWith, so a successful reply replaces any user stored earlier.
		JsonUserData result = loginWith(R.string.np_login_url, nameValuePairs, password);
		
		return (result);
	}
	
	public JsonUserData loginWithFacebookAccount(long fbId)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The id is sent as decimal text, for example 12345 becomes "12345".
		nameValuePairs.add(new BasicNameValuePair("fb_id", "" + fbId));
		// A null password is stored with this user, so a later login() takes the Facebook branch.
		JsonUserData result = loginWith(R.string.np_fb_login_url, nameValuePairs, null);
		
		return (result);
	}
	
	/**
	 * Registers a new user for this Facebook id, or connects it to the user with that email.
	 */
	public JsonUserData fbRegistrationOrConnect(long fbId, String displayName, String email)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fb_id", "" + fbId));
		nameValuePairs.add(new BasicNameValuePair("display_name", displayName));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		// A null password is stored here too, for the same reason as the Facebook login.
		JsonUserData result = loginWith(R.string.np_fb_register_url, nameValuePairs, null);
		
		return (result);
	}
	
	/**
	 * Logs in again with the stored user's password, or the linked Facebook id when it has none.
	 * Null without a stored user or when the login fails.
	 */
	public JsonUserData login()
	{
		JsonUserData result = null;
		JsonUserData userData = mSharedPreferenceHelper.getUserData();
		
		if (userData != null)
		{
			// An empty stored password counts as none, the same as null.
			if (userData.password != null && userData.password.length() > 0)
			{
				// Logging in again stores the reply, so the stored user and its token are replaced
				// on every call.
				result = loginWithNotePlateAccount(userData.username, userData.password);
			}
			else if (userData.fb_connect != null)
			{
				try
				{
					// fb_connect is stored as text; a value that is not a whole number leaves the
					// result null instead of throwing.
					result = loginWithFacebookAccount(Long.parseLong(userData.fb_connect));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		
		return (result);
	}
	
	public boolean signUp(String username, String password, String email)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		// Nothing is stored; only a "success" status, in any letter case, gives true, and the
		// caller logs in separately afterwards.
		boolean result = isSuccess(JsonQuery.getItem(JsonStatusResult.class, getUrl(R.string.np_signup_url), nameValuePairs));
		
		return (result);
	}
	
	/**
	 * Sends the stored C2DM registration id in the background; the result is not read.
	 */
	public void updateAndroidId()
	{
		// Runs on a background thread and its outcome is dropped, so a failure here goes
		// unnoticed.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// login makes a network request, which is why it runs inside doInBackground.
				JsonUserData userData = login();
				
				if (userData != null)
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("token", userData.access_token));
					// Sent with whatever getRegistration holds, even before the registration
					// broadcast has stored an id.
					nameValuePairs.add(new BasicNameValuePair("android_id", mSharedPreferenceHelper.getRegistration()));
					JsonQuery.getItem(JsonStatusResult.class, getUrl(R.string.np_update_android_id_url), nameValuePairs);
				}
				
				return null;
			}
		}.execute((Void) null);
	}
	
	/**
	 * An empty password keeps the old one, on the server and in the stored user.
	 */
	public boolean saveUserData(JsonUserData jsonUserData)
	{
		boolean result = false;
		// A fresh login supplies the token and fails the save at once when no user is stored or
		// the login is refused.
		JsonUserData userData = login();
		
		if (userData != null)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", userData.access_token));
			nameValuePairs.add(new BasicNameValuePair("display_name", jsonUserData.display_name));
			nameValuePairs.add(new BasicNameValuePair("email", jsonUserData.email));
			nameValuePairs.add(new BasicNameValuePair("password", jsonUserData.password));
			
			if (isSuccess(JsonQuery.getItem(JsonStatusResult.class, getUrl(R.string.np_save_user_url), nameValuePairs)))
			{
				// Without this the stored user would lose its password and a later login() would
				// fall back to fb_connect or give null.
				if (jsonUserData.password == null || jsonUserData.password.length() == 0)
				{
					jsonUserData.password = userData.password;
				}
				// The token from the fresh login is copied over, so the stored user keeps a
				// working token.
				jsonUserData.access_token = userData.access_token;
				// The caller's object itself is stored, and its password and token fields have
				// been changed in place.
				mSharedPreferenceHelper.setUserData(jsonUserData);
				result = true;
			}
		}
		
		return (result);
	}
	
	/**
	 * Clears the stored user and Facebook token once the backend has answered.
	 */
	public boolean logout()
	{
		// Starts true, so that with no stored user the local clearing still happens.
		boolean result = true;
		JsonUserData userData = mSharedPreferenceHelper.getUserData();
		
		if (userData != null)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", userData.access_token));
			// Any parsed reply counts, whatever its status; only a failed request keeps the user
			// stored.
			result = JsonQuery.getItem(JsonStatusResult.class, getUrl(R.string.np_logout_url), nameValuePairs) != null;
		}
		
		if (result)
		{
			mSharedPreferenceHelper.setUserData(null);
			mSharedPreferenceHelper.setFBAccessToken(null);
			// getFacebook may create the instance here; its token is cleared either way.
			getFacebook().setAccessToken(null);
		}
		
		return (result);
	}
	
	private JsonUserData loginWith(int urlResourceId, List<NameValuePair> nameValuePairs, String password)
	{
		JsonUserData result = null;
		JsonUserDataResult jsonUserDataResult = JsonQuery.getItem(JsonUserDataResult.class, getUrl(urlResourceId), nameValuePairs);
		
		// All three must hold: a reply, a data object and a "success" status in any letter case;
		// otherwise nothing is stored and null comes back.
		if (jsonUserDataResult != null && jsonUserDataResult.data != null && "success".equalsIgnoreCase(jsonUserDataResult.status))
		{
			result = jsonUserDataResult.data;
			// Replaces whatever password the reply carried with the one given, which is null for
			// both Facebook calls.
			result.password = password;
			mSharedPreferenceHelper.setUserData(result);
		}
		
		return (result);
	}
	
	private String getUrl(int urlResourceId)
	{
		// Plain concatenation with no separator added, so the base or the path has to carry the
		// slash.
		return (mContext.getString(R.string.np_url) + mContext.getString(urlResourceId));
	}
	
	private boolean isSuccess(JsonStatusResult jsonStatusResult)
	{
		// A null reply counts as failure; "SUCCESS" and "Success" both pass.
		return (jsonStatusResult != null && "success".equalsIgnoreCase(jsonStatusResult.status));
	}
}
