package com.peldaren.SummonAuntie.models;

import java.lang.reflect.Array;

public class JsonDataResultStatus {
	/**
	 * Carries a status string with an untyped data payload.
	 */
	public String status;
	public Array data;
}
