/*
 * One feed entry: a plate and its message, the author and their avatar. The decoded avatar bitmap
 * is transient, so it stays out of the serialized form.
 */
package com.peldaren.SummonAuntie.models;

import android.graphics.Bitmap;

public class JsonNoteplateFeedItem {
	public int id;
	public String plate;
	public String msg;
	public long created_unix;
	public String display_name;
	public int user_id;
	public String user_avatar;
	public transient Bitmap bitmapAvatar;
}
