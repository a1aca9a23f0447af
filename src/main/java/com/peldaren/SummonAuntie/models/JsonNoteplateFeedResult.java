/*
 * Wraps an array of noteplate feed items under a single data field.
 */
package com.peldaren.SummonAuntie.models;

public class JsonNoteplateFeedResult {
	public JsonNoteplateFeedItem[] data;
}
