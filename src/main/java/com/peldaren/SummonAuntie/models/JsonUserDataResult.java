package com.peldaren.SummonAuntie.models;

/**
 * Pairs a status string with user data and an array of error codes.
 */
public class JsonUserDataResult {
	public String status;
	public JsonUserData data;
	public int[] error;
}
