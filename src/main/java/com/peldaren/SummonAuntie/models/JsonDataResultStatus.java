/*
 * Pairs a status string with an untyped data payload, which the caller must cast.
 */
package com.peldaren.SummonAuntie.models;

public class JsonDataResultStatus {
	public String status;
	public Object data;
}
