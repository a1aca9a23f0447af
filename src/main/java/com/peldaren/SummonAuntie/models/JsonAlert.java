/*
 * Holds one alert: a map point, a numeric age and a distance given as text.
 */
package com.peldaren.SummonAuntie.models;

import com.google.android.maps.GeoPoint;

public class JsonAlert {
	public GeoPoint point;
	public double ago;
	public String distance;
}
