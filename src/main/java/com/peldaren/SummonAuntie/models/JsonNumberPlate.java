/*
 * One number plate: its id and name, country id and latest-message count.
 */
package com.peldaren.SummonAuntie.models;

public class JsonNumberPlate {
	public int id;
	public String name;
	public int country_id;
	public int num_of_latest_msg;
}
