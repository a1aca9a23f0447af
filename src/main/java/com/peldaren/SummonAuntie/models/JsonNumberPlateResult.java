/*
 * Pairs a status string with an array of number plates.
 */
package com.peldaren.SummonAuntie.models;

public class JsonNumberPlateResult {
	public String status;
	public JsonNumberPlate[] data;
}
