/*
 * Wraps the plate commands of the remote service: following, unfollowing, posting a message,
 * paging through plates and listing followed plates. Each request gets its token through
 * NoteplateAccountManager.login() at call time. A null token makes the method return false or an
 * empty list without sending anything. The three commands go through sendBooleanCommand, which
 * appends the token and reports true only for a "success" status. The followed-plate list is
 * cached in memory under a lock until clearCache runs. unfollow resolves names through that cache,
 * and follow does not touch it, so a plate followed after the cache was filled is not found by
 * unfollow until clearCache is called.
 */
package com.peldaren.SummonAuntie.helpers;

import android.content.Context;

import com.peldaren.SummonAuntie.R;
import com.peldaren.SummonAuntie.models.JsonNumberPlate;
import com.peldaren.SummonAuntie.models.JsonNumberPlateResult;
import com.peldaren.SummonAuntie.models.JsonStatusResult;
import com.peldaren.SummonAuntie.models.JsonUserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoteplateNumberPlateManager 
{
	private Context mContext;
	private NoteplateAccountManager mNoteplateAccountManager;
	/**
	 * This lock guards mFollowListNumberPlateCache, and both getFollowList and clearCache hold it
	 * while reading or resetting the cache.
	 */
	private Object mFollowListCacheSynchronizationObject = new Object();
	/**
	 * A null value means not loaded yet, and the list is fetched on the first getFollowList call.
	 */
	private List<JsonNumberPlate> mFollowListNumberPlateCache;
	
	public NoteplateNumberPlateManager(Context context)
	{
		mContext = context;
		mNoteplateAccountManager = new NoteplateAccountManager(context);
	}
	
	public boolean follow(String plateName)
	{
		String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_follow_url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The country id is fixed at "1" here and in sendMessage and getPlateList.
		nameValuePairs.add(new BasicNameValuePair("country_id", "1"));
		nameValuePairs.add(new BasicNameValuePair("name", plateName));
		// sendBooleanCommand appends the token, so this list carries only the command's own
		// fields.
		boolean result = sendBooleanCommand(url, nameValuePairs);
		
		return (result);
	}

	public boolean unfollow(String plateName)
	{
		boolean result;
		
		if (plateName != null)
		{
			Integer numberPlateId = null;
			// The lookup runs against the cached list, matches names ignoring case, and takes the
			// first hit.
			List<JsonNumberPlate> jsonNumberPlates = getFollowList();
			
			for (JsonNumberPlate jsonNumberPlate: jsonNumberPlates)
			{
				if (plateName.equalsIgnoreCase(jsonNumberPlate.name))
				{
					numberPlateId = jsonNumberPlate.id;
					break;
				}
			}
			
			// An unknown name returns false without sending any request.
			if (numberPlateId != null)
			{
				String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_unfollow_url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("number_plate_id", "" + numberPlateId));
				result = sendBooleanCommand(url, nameValuePairs);
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		
		return (result);
	}
	
	public boolean sendMessage(String plateName, String message)
	{
		String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_new_message_url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("country_id", "1"));
		// Posting a message also sends "follow" set to "1" with it.
		nameValuePairs.add(new BasicNameValuePair("follow", "1"));
		nameValuePairs.add(new BasicNameValuePair("name", plateName));
		nameValuePairs.add(new BasicNameValuePair("msg", message));
		boolean result = sendBooleanCommand(url, nameValuePairs);
		
		return (result);
	}
	
	/**
	 * The second argument is sent as the "offset" parameter. NoteplateFeedQuery passes its page
	 * size of 10 here and steps index by the same amount.
	 */
	public List<JsonNumberPlate> getPlateList(int index, int offset)
	{
		String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_plate_list);
		List<JsonNumberPlate> result = new ArrayList<JsonNumberPlate>();
		String accessToken = getAccessToken();
		
		if (accessToken != null)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", accessToken));
			nameValuePairs.add(new BasicNameValuePair("country_id", "1"));
			nameValuePairs.add(new BasicNameValuePair("index", "" + index));
			nameValuePairs.add(new BasicNameValuePair("offset", "" + offset));
			
			JsonNumberPlateResult jsonNumberPlateResult = JsonQuery.getItem(JsonNumberPlateResult.class, url, nameValuePairs);
			
			// A null response or missing data yields an empty list rather than null.
			if (jsonNumberPlateResult != null && jsonNumberPlateResult.data != null)
			{
				result.addAll(Arrays.asList(jsonNumberPlateResult.data));
			}
		}
		
		return (result);
	}
	
	public List<JsonNumberPlate> getFollowList()
	{
		synchronized (mFollowListCacheSynchronizationObject)
		{
			ensureFollowListCacheInitialized();
			// Returns the cached list object itself, so every caller shares it, and it is iterated
			// after the lock has been released.
			return (mFollowListNumberPlateCache);
		}
	}
	
	public void clearCache()
	{
		synchronized (mFollowListCacheSynchronizationObject)
		{
			// The next getFollowList call fetches the list from the server again.
			mFollowListNumberPlateCache = null;
		}
	}
	
	private void ensureFollowListCacheInitialized()
	{
		if (mFollowListNumberPlateCache == null)
		{
			// This runs under the lock, so each instance performs at most one fetch at a time. An
			// empty result, including one caused by a null token, is cached as a non-null list and
			// is not retried until clearCache.
			mFollowListNumberPlateCache = getFollowListNonCached();
		}
	}
	
	private List<JsonNumberPlate> getFollowListNonCached()
	{
		String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_followed_url);
		List<JsonNumberPlate> result = new ArrayList<JsonNumberPlate>();
		String accessToken = getAccessToken();
		
		if (accessToken != null)
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", accessToken));
			
			JsonNumberPlateResult jsonNumberPlateResult = JsonQuery.getItem(JsonNumberPlateResult.class, url, nameValuePairs);
			
			if (jsonNumberPlateResult != null && jsonNumberPlateResult.data != null)
			{
				result.addAll(Arrays.asList(jsonNumberPlateResult.data));
			}
		}
		
		return (result);
	}
	
	private String getAccessToken()
	{
		// Login is called again for every request that needs a token.
		JsonUserData userData = mNoteplateAccountManager.login();
		String result = (userData == null) ? null : userData.access_token;
		return (result);
	}
	
	private boolean sendBooleanCommand(String url, List<NameValuePair> nameValuePairs)
	{
		boolean result;
		
		if (nameValuePairs != null)
		{
			String accessToken = getAccessToken();
			
			if (accessToken != null)
			{
				// Appends the token to the caller's own list, so that list is changed by this
				// call.
				nameValuePairs.add(new BasicNameValuePair("token", accessToken));
				
				JsonStatusResult jsonStatusResult = JsonQuery.getItem(JsonStatusResult.class, url, nameValuePairs);
				
				// A null response, a null status or any status other than "success" (ignoring
				// case) gives false.
				if (jsonStatusResult != null && jsonStatusResult.status != null && jsonStatusResult.status.equalsIgnoreCase("success"))
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		else
		{
			result = false;
		}
		
		return (result);
	}
}
