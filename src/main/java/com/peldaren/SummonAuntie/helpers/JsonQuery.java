/*
 * Sends a POST with form parameters to a URL, reads the body as a string and lets Gson map it onto
 * the given class. The overload without parameters posts an empty form, and getItemByJsonString
 * also parses JSON already in hand on its own.
 */
package com.peldaren.SummonAuntie.helpers;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts form-encoded parameters and parses the JSON reply into the given class. Every method gives
 * null on any failure: I/O, an HTTP error status or a reply that does not parse.
 */
public class JsonQuery 
{
	public static <T> T getItem(Class<T> type, String url)
	{
		return (getItem(type, url, new ArrayList<NameValuePair>()));
	}
	
	public static <T> T getItem(Class<T> type, String url, List<NameValuePair> params)
	{
		T result = null;
		
		try 
		{
			// A new client on every call, so calls share no connections or cookies.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// BasicResponseHandler throws for a status of 300 or above, and the catch turns that
			// into null.
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String response = httpClient.execute(httpPost, responseHandler);
			
			result = getItemByJsonString(type, response);
		} 
		catch (Exception e) 
		{
		}
		
		return (result);
	}
	
	public static <T> T getItemByJsonString(Class<T> type, String json)
	{
		T result = null;
		
		try 
		{
			// Gson gives null for empty input and ignores JSON fields that the class lacks.
			result = new Gson().fromJson(json, type);
		} 
		catch (Exception e) 
		{
		}
		
		return (result);
	}
}
