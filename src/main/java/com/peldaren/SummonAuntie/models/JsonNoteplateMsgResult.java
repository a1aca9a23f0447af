/*
 * Pairs a status string with a container holding noteplate messages.
 */
package com.peldaren.SummonAuntie.models;

public class JsonNoteplateMsgResult {
	public String status;
	public JsonNoteplateMsgData data;
}
