/*
 * Holds a Facebook account's id, name parts, email and gender, plus an error string.
 */
package com.peldaren.SummonAuntie.models;

public class JsonFacebookAccountData {
	public long id;
	public String name;
	public String email;
	public String gender;
	public String first_name;
	public String last_name;
	public String error;
}
