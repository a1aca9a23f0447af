/*
 * Holds only a status string, for responses that return no data.
 */
package com.peldaren.SummonAuntie.models;

public class JsonStatusResult {
	public String status;
}
