/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had: sign-in is
 * not rebuilt. Nobody is signed in unless a test signs a user in with signIn.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers "me" with the requested fields of the signed-in user's profile, on a background thread.
 */
public class AsyncFacebookRunner {
	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete(answer(graphPath, parameters), null);
			}
		}.start();
	}

	/**
	 * Builds the reply from the signed-in profile with no network call; any other path gets an
	 * error whose value is a string, not the Graph API's error object.
	 */
	private String answer(String graphPath, Bundle parameters) {
		JSONObject profile = Facebook.getProfile(mFacebook.getAccessToken());
		JSONObject result = new JSONObject();
		try {
			if (!"me".equals(graphPath) || profile == null) {
				result.put("error", "An active access token must be used.");
			} else {
				for (String field : parameters.getString("fields", "id").split(",")) {
					if (profile.has(field.trim())) {
						result.put(field.trim(), profile.get(field.trim()));
					}
				}
			}
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
		return result.toString();
	}
}
