package com.peldaren.SummonAuntie.models;

/**
 * A user record; SharedPreferenceHelper saves and restores each of these ten fields under its own
 * key.
 */
public class JsonUserData {
	public int id;
	public String username;
	public String display_name;
	public String password;
	public String email;
	public int country_id;
	public String access_token;
	public String fb_connect;
	public int allow_notification;
	public String photo;
}
