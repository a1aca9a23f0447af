/*
 * Fetches an image through a URL stream and decodes it into a bitmap, swallowing every failure so
 * callers need only check for null.
 */
package com.peldaren.SummonAuntie.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads images on the calling thread, which must not be the UI thread.
 */
public class ImageDownloader 
{
	/**
	 * Null for a null or empty URL, or when the download or decoding fails.
	 */
	public Bitmap loadBitmap(String url)
	{
		Bitmap result = null;
		
		if (url != null && url.length() > 0)
		{
			try 
			{
				InputStream inputStream = new URL(url).openStream();
				
				try 
				{
					result = BitmapFactory.decodeStream(inputStream);
				} 
				finally 
				{
					// The stream is closed even when decoding throws, and a failing close is
					// caught with the rest.
					inputStream.close();
				}
			} 
			catch (Exception e) 
			{
			}
		}
		
		return (result);
	}
}
