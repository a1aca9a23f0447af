/*
 * One message posted on a number plate, with its author's id, username, display name and avatar,
 * and a creation time stored as a long.
 */
package com.peldaren.SummonAuntie.models;

public class JsonNoteplateMsg {
	public int message_id;
	public String message;
	public long created_unix;
	public String username; 
	public int user_id;
	public String user_avatar;
	public String display_name;
	public int plate_id;
	public String plate;
}
