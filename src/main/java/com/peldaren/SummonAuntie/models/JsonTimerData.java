package com.peldaren.SummonAuntie.models;

/**
 * Holds a timer's start time and whether the timer is running.
 */
public class JsonTimerData {
	public long startTime;
	public boolean timerOn;
}
