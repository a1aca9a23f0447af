/*
 * Keeps the app's small persistent state in one private SharedPreferences file: a parked flag,
 * start and end times, a Facebook token string and a stored user record. Every setter opens an
 * editor and commits at once, so the value is on disk before the call returns. The user record is
 * written field by field by setUserData and rebuilt by getUserData. The presence of the user id
 * key marks whether a user is stored at all.
 */
package com.peldaren.SummonAuntie.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldaren.SummonAuntie.models.JsonUserData;

public class SharedPreferenceHelper {
	private static final String USER_ID = "UserId";
	private static final String USER_ALLOW_NOTIFICATION = "UserAllowNotification";
	private static final String USER_COUNTRY_ID = "UserCountryId";
	private static final String USER_ACCESS_TOKEN = "UserAccessToken";
	private static final String USER_DISPLAY_NAME = "UserDisplayName";
	private static final String USER_EMAIL = "UserEmail";
	private static final String USER_FB_CONNECT = "UserFBConnect";
	private static final String USER_USERNAME = "UserUsername";
	private static final String USER_PASSWORD = "UserPassword";
	private static final String USER_PHOTO = "UserPhoto";
	
	/**
	 * One preferences file shared by every getter and setter here; MODE_PRIVATE keeps it to this
	 * app.
	 */
	private SharedPreferences mSharedPreferences;
	
	public SharedPreferenceHelper(Context context) {
		mSharedPreferences = context.getSharedPreferences("SummonAuntie", Context.MODE_PRIVATE);
	}
	
	public String getRegistration() {
		// Returns an empty string, not null, when nothing is stored under this key.
		return mSharedPreferences.getString("registration", "");
	}
	
	public boolean getParked() {
		return mSharedPreferences.getBoolean("parked", false);
	}
	
	public void setParked(boolean parked) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("parked", parked);
		editor.commit();
	}
	
	public long getStartTime() {
		// Returns -1 when no start time has been saved, so callers can tell "unset" apart from a
		// real timestamp.
		return mSharedPreferences.getLong("startTime", -1);
	}
	
	public void setStartTime(long startTime) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("startTime", startTime);
		editor.commit();
	}
	
	public long getEndTime() {
		return mSharedPreferences.getLong("endTime", -1);
	}
	
	public void setEndTime(long endtime) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("endTime", endtime);
		editor.commit();
	}
	
	public String getFBAccessToken() {
		// The token is stored under the "fbAccessTime" key; the getter and setter must keep using
		// the same key.
		return mSharedPreferences.getString("fbAccessTime", null);
	}
	
	public void setFBAccessToken(String fbAccessToken) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("fbAccessTime", fbAccessToken);
		editor.commit();
	}
	
	public JsonUserData getUserData() {
		JsonUserData jsonUserData = null;
		
		// Only the id key decides whether a user exists; after setUserData(null) it is gone, so
		// this returns null.
		if (mSharedPreferences.contains(USER_ID)) {
			jsonUserData = new JsonUserData();
			// Other missing keys fall back to defaults: -1 for ids, 0 for allow_notification, null
			// for strings.
			jsonUserData.id = mSharedPreferences.getInt(USER_ID, -1);
			jsonUserData.access_token = mSharedPreferences.getString(USER_ACCESS_TOKEN, null);
			jsonUserData.allow_notification = mSharedPreferences.getInt(USER_ALLOW_NOTIFICATION, 0);
			jsonUserData.country_id = mSharedPreferences.getInt(USER_COUNTRY_ID, -1);
			jsonUserData.display_name = mSharedPreferences.getString(USER_DISPLAY_NAME, null);
			jsonUserData.email = mSharedPreferences.getString(USER_EMAIL, null);
			jsonUserData.fb_connect = mSharedPreferences.getString(USER_FB_CONNECT, null);
			jsonUserData.password = mSharedPreferences.getString(USER_PASSWORD, null);
			jsonUserData.photo = mSharedPreferences.getString(USER_PHOTO, null);
			jsonUserData.username =  mSharedPreferences.getString(USER_USERNAME, null);
		}
		
		return jsonUserData;
	}
	
	public void setUserData(JsonUserData jsonUserData) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		// A null record clears the stored user, removing all ten keys in a single commit.
		if (jsonUserData == null) {
			editor.remove(USER_ACCESS_TOKEN);
			editor.remove(USER_ALLOW_NOTIFICATION);
			editor.remove(USER_COUNTRY_ID);
			editor.remove(USER_DISPLAY_NAME);
			editor.remove(USER_EMAIL);
			editor.remove(USER_FB_CONNECT);
			editor.remove(USER_ID);
			editor.remove(USER_PASSWORD);
			editor.remove(USER_PHOTO);
			editor.remove(USER_USERNAME);
			editor.commit();
		} else {
			editor.putInt(USER_ID, jsonUserData.id);
			editor.putInt(USER_ALLOW_NOTIFICATION, jsonUserData.allow_notification);
			editor.putInt(USER_COUNTRY_ID, jsonUserData.country_id);
			// Passing a null string to putString removes that key, so getUserData later reads it
			// back as null.
			editor.putString(USER_ACCESS_TOKEN, jsonUserData.access_token);
			editor.putString(USER_DISPLAY_NAME, jsonUserData.display_name);
			editor.putString(USER_EMAIL, jsonUserData.email);
			editor.putString(USER_FB_CONNECT, jsonUserData.fb_connect);
			editor.putString(USER_PASSWORD, jsonUserData.password);
			editor.putString(USER_PHOTO, jsonUserData.photo);
			editor.putString(USER_USERNAME, jsonUserData.username);
			editor.commit();
		}
	}
}
