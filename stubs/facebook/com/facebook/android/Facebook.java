/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had: sign-in is
 * not rebuilt. Nobody is signed in unless a test signs a user in with signIn.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Facebook {
	private static String sSignedInToken;
	private static JSONObject sSignedInProfile;

	private String mAccessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * The app id is ignored, even null, which the SDK rejects with IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	/**
	 * Only a test calls this: the device's user signs in with this token and profile. Null signs
	 * out.
	 */
	public static synchronized void signIn(String accessToken, JSONObject profile) {
		sSignedInToken = accessToken;
		sSignedInProfile = profile;
	}

	static synchronized JSONObject getProfile(String accessToken) {
		return (accessToken != null && accessToken.equals(sSignedInToken)) ? sSignedInProfile : null;
	}

	/**
	 * Completes with the signed-in user's token; without one the user is taken to have cancelled.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String token;
		synchronized (Facebook.class) {
			token = sSignedInToken;
		}
		if (token == null) {
			listener.onCancel();
		} else {
			mAccessToken = token;
			Bundle values = new Bundle();
			values.putString("access_token", token);
			listener.onComplete(values);
		}
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Any set token is valid here; the SDK also rejects an expired one.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}
}
