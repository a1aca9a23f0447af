/*
 * Wraps an array of noteplate messages under a single msgs field.
 */
package com.peldaren.SummonAuntie.models;

public class JsonNoteplateMsgData {
	public JsonNoteplateMsg[] msgs;
}
