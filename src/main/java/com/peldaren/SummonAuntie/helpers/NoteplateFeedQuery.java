/*
 * Fetches message feeds from the remote service and returns them as lists of feed items with
 * avatar bitmaps attached. getAllFeeds sends no parameters, getMyFeeds sends the stored token, and
 * getFeedsByPlateId sends the token plus a plate id and first reshapes the message records into
 * feed items. getFeedsByPlateName pages through NoteplateNumberPlateManager.getPlateList to turn a
 * plate name into an id, then delegates to getFeedsByPlateId. All three fetch paths finish in
 * loadAvatar, and each catches any exception and returns an empty list instead.
 */
package com.peldaren.SummonAuntie.helpers;

import android.content.Context;

import com.peldaren.SummonAuntie.R;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedResult;
import com.peldaren.SummonAuntie.models.JsonNoteplateMsg;
import com.peldaren.SummonAuntie.models.JsonNoteplateMsgResult;
import com.peldaren.SummonAuntie.models.JsonNumberPlate;
import com.peldaren.SummonAuntie.models.JsonUserData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NoteplateFeedQuery 
{
	private Context mContext;
	private SharedPreferenceHelper mSharedPreferenceHelper;
	private NoteplateNumberPlateManager mNoteplateNumberPlateManager;
	/**
	 * A single downloader serves every avatar fetch made through this instance.
	 */
	private ImageDownloader mImageDownloader = new ImageDownloader();

	public NoteplateFeedQuery(Context context)
	{
		mContext = context;
		mSharedPreferenceHelper = new SharedPreferenceHelper(context);
		mNoteplateNumberPlateManager = new NoteplateNumberPlateManager(context);
	}

	public List<JsonNoteplateFeedItem> getFeedsByPlateName(String plateName)
	{
		int index = 0;
		// Each request asks for 10 plates, so successive requests start at index 0, 10, 20 and so
		// on.
		int numberOfItemsToQueryForAtOnce = 10;
		
		// Pages through the plate list until the plate is found or the list runs out
		while (true)
		{
			List<JsonNumberPlate> plateList = mNoteplateNumberPlateManager.getPlateList(index, numberOfItemsToQueryForAtOnce);
			
			// An empty page means every plate has been checked without a match, so the caller gets
			// an empty list.
			if (plateList.size() == 0)
			{
				List<JsonNoteplateFeedItem> result = new ArrayList<JsonNoteplateFeedItem>();
				return (result);
			}
			
			for (JsonNumberPlate jsonNumberPlate: plateList)
			{
				// Names match ignoring case, so "ab12" finds "AB12", and the first match across
				// all pages wins.
				if (plateName.equalsIgnoreCase(jsonNumberPlate.name))
				{
					List<JsonNoteplateFeedItem> result = getFeedsByPlateId(jsonNumberPlate.id);
					return (result);
				}
			}
			
			index += numberOfItemsToQueryForAtOnce;
		}
	}
	
	public List<JsonNoteplateFeedItem> getFeedsByPlateId(int plateId)
	{
		List<JsonNoteplateFeedItem> result = new ArrayList<JsonNoteplateFeedItem>();
		
		try
		{
			String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_message_list_by_plate_url);
			// The token comes from the stored user data rather than a login call. If getUserData
			// returns null, the dereference throws and the method returns an empty list.
			String accessToken = mSharedPreferenceHelper.getUserData().access_token;
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("token", accessToken));
			paramsList.add(new BasicNameValuePair("number_plate_id", "" + plateId));
			JsonNoteplateMsgResult data = JsonQuery.getItem(JsonNoteplateMsgResult.class, url, paramsList);
						
			// A null data or msgs field throws here and is swallowed by the catch, leaving the
			// result empty.
			List<JsonNoteplateFeedItem> feedItems = convertToFeedItems(data.data.msgs);
			
			// loadAvatar takes an array, so the list is copied into an array of exactly its size.
			JsonNoteplateFeedItem[] items = new JsonNoteplateFeedItem[feedItems.size()];
			items = feedItems.toArray(items);
			
			// Items are added only after every avatar has been loaded, so a failure partway leaves
			// the result empty rather than partial.
			result.addAll(loadAvatar(items));
		}
		catch (Exception exception)
		{
		}
		
		return (result);
	}

	/**
	 * Copies fields one by one. message_id becomes id and message becomes msg, while bitmapAvatar
	 * is left for loadAvatar to fill.
	 */
	private List<JsonNoteplateFeedItem> convertToFeedItems(JsonNoteplateMsg[] msgs) {
		List<JsonNoteplateFeedItem> result = new ArrayList<JsonNoteplateFeedItem>();
		
		for (JsonNoteplateMsg jsonNoteplateMsg: msgs)
		{
			JsonNoteplateFeedItem item = new JsonNoteplateFeedItem();
			item.created_unix = jsonNoteplateMsg.created_unix;
			item.display_name = jsonNoteplateMsg.display_name;
			item.id = jsonNoteplateMsg.message_id;
			item.msg = jsonNoteplateMsg.message;
			item.plate = jsonNoteplateMsg.plate;
			item.user_avatar = jsonNoteplateMsg.user_avatar;
			item.user_id = jsonNoteplateMsg.user_id;
			result.add(item);
		}
		
		return (result);
	}

	public List<JsonNoteplateFeedItem> getAllFeeds()
	{
		List<JsonNoteplateFeedItem> result = new ArrayList<JsonNoteplateFeedItem>();
		
		try
		{
			Class<JsonNoteplateFeedResult> type = JsonNoteplateFeedResult.class;
			String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_feed_url);
			// This is the only feed request that sends no token or other parameters.
			JsonNoteplateFeedResult data = JsonQuery.getItem(type, url);
						
			result.addAll(loadAvatar(data.data));
		}
		catch (Exception exception)
		{
		}
		
		return (result);
	}

	public List<JsonNoteplateFeedItem> getMyFeeds()
	{
		List<JsonNoteplateFeedItem> result = new ArrayList<JsonNoteplateFeedItem>();
		
		try
		{
			JsonUserData jsonUserData = mSharedPreferenceHelper.getUserData();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("token", jsonUserData.access_token));

			Class<JsonNoteplateFeedResult> type = JsonNoteplateFeedResult.class;
			String url = mContext.getString(R.string.np_url) + mContext.getString(R.string.np_user_feed_url);
			JsonNoteplateFeedResult data = JsonQuery.getItem(type, url, nameValuePairs);
						
			result.addAll(loadAvatar(data.data));
		}
		catch (Exception exception)
		{
		}
		
		return (result);
	}
	
	/**
	 * Sets bitmapAvatar on the given items themselves, fetching one at a time in input order, and
	 * returns them in that same order.
	 */
	private List<JsonNoteplateFeedItem> loadAvatar(JsonNoteplateFeedItem[] jsonNoteplateFeedItems)
	{
		List<JsonNoteplateFeedItem> result = new ArrayList<JsonNoteplateFeedItem>();
		
		for (JsonNoteplateFeedItem jsonNoteplateFeedItem: jsonNoteplateFeedItems)
		{
			jsonNoteplateFeedItem.bitmapAvatar = mImageDownloader.loadBitmap(jsonNoteplateFeedItem.user_avatar);
			result.add(jsonNoteplateFeedItem);
		}

		return (result);
	}
}
