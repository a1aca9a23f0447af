/*
 * Sends parking, unparking, alert and statistics requests to the server at R.string.url, and reads
 * alerts near a location. park, unPark and sendAlert post form fields keyed by the registration id
 * from SharedPreferenceHelper and map the plain-text reply onto ResultStatus. Coordinates are sent
 * as integer microdegrees. getAlertsAtLocation turns a JSON "data" array into JsonAlert objects.
 * addToStatistics runs its request on an AsyncTask instead of the calling thread.
 */
package com.peldaren.SummonAuntie.helpers;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.peldaren.SummonAuntie.R;
import com.peldaren.SummonAuntie.models.JsonAlert;
import com.peldaren.SummonAuntie.models.JsonDataResultStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParkAndAlertManager 
{
	/**
	 * Methods may also return null, which covers an unrecognised reply, an HTTP error status and
	 * any other exception.
	 */
	public enum ResultStatus
	{
		SUCCESS,
		NO_INTERNET,
		SPAM // Alert only
	}
	
	private Context mContext;
	private SharedPreferenceHelper mSharedPreferenceHelper;
	
	public ParkAndAlertManager(Context context)
	{
		mContext = context;
		mSharedPreferenceHelper = new SharedPreferenceHelper(context);
	}
	
	public ResultStatus park(Location location) 
	{
		// Stays null unless the reply is exactly "OK" or the request fails with an IOException.
		ResultStatus result = null;
		
		try 
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost	httpPost = new HttpPost(mContext.getString(R.string.url) + mContext.getString(R.string.locations_url));
			
			try 
			{
				String registrationId = mSharedPreferenceHelper.getRegistration();
				// Degrees times one million, rounded toward positive infinity: 51.5000004 gives
				// 51500000.4 and then 51500001, while -0.1234565 gives -123456.5 and then -123456.
				int latitude = (int)Math.ceil(location.getLatitude() * 1E6);
				int longitude = (int)Math.ceil(location.getLongitude() * 1E6);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("android_id", registrationId));
				nameValuePairs.add(new BasicNameValuePair("lat", "" + latitude));
				nameValuePairs.add(new BasicNameValuePair("lon", "" + longitude));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws
				// HttpResponseException, a ClientProtocolException, on a non-2xx status, which
				// leaves the result null.
				String response = httpClient.execute(httpPost, responseHandler);

				if (response.equals("OK"))
				{
					result = ResultStatus.SUCCESS;
				}
			} 
			catch (ClientProtocolException e) 
			{
			} 
			catch (IOException e) 
			{
				// ClientProtocolException is itself an IOException but is caught first, so only
				// other I/O failures map to NO_INTERNET.
				result = ResultStatus.NO_INTERNET;
			}
		} 
		catch (Exception e) 
		{
		}

		return (result);
	}

	public ResultStatus unPark() 
	{
		ResultStatus result = null;
		
		try 
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost	httpPost = new HttpPost(mContext.getString(R.string.url) + mContext.getString(R.string.locations_url));
			
			try 
			{
				String registrationId = mSharedPreferenceHelper.getRegistration();
				boolean unpark = true;

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The flag is always true, so the field is sent as the string "true".
				nameValuePairs.add(new BasicNameValuePair("unpark", Boolean.toString(unpark)));
				nameValuePairs.add(new BasicNameValuePair("android_id", registrationId));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String response = httpClient.execute(httpPost, responseHandler);

				if (response.equals("OK"))
				{
					result = ResultStatus.SUCCESS;
				}
			} 
			catch (ClientProtocolException e) 
			{
			} 
			catch (IOException e) 
			{
				result = ResultStatus.NO_INTERNET;
			}
		} 
		catch (Exception e) 
		{
		}

		return (result);
	}

	public ResultStatus sendAlert(Location location) 
	{
		ResultStatus result = null;
		
		// A null location returns null without sending anything.
		if (location != null)
		{
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost	httpPost = new HttpPost(mContext.getString(R.string.url) + mContext.getString(R.string.alerts_url));
				
				try 
				{
					String registrationId = mSharedPreferenceHelper.getRegistration();
					int latitude = (int)Math.ceil(location.getLatitude() * 1E6);
					int longitude = (int)Math.ceil(location.getLongitude() * 1E6);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					// Alerts send the same registration id under "dev_token", while park and
					// unPark use "android_id".
					nameValuePairs.add(new BasicNameValuePair("dev_token", registrationId));
					nameValuePairs.add(new BasicNameValuePair("lat", "" + latitude));
					nameValuePairs.add(new BasicNameValuePair("lon", "" + longitude));
					nameValuePairs.add(new BasicNameValuePair("type", "2"));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String response = httpClient.execute(httpPost, responseHandler);

					if (response.equals("OK"))
					{
						result = ResultStatus.SUCCESS;
					}
					else if (response.equals("SPAM"))
					{
						// Only alerts check for "SPAM". Any other reply besides "OK" leaves null.
						result = ResultStatus.SPAM;
					}
				} 
				catch (ClientProtocolException e) 
				{
				} 
				catch (IOException e) 
				{
					result = ResultStatus.NO_INTERNET;
				}
			} 
			catch (Exception e) 
			{
			}
		}
			
		return (result);
	}

	public List<JsonAlert> getAlertsAtLocation(Location currentLocation) 
	{
		List<JsonAlert> result = new ArrayList<JsonAlert>();
		
		if (currentLocation != null)
		{
			try 
			{
				// Coordinates use the same ceiling-rounded microdegree conversion as park.
				int latitude = (int)Math.ceil(currentLocation.getLatitude() * 1E6);
				int longitude = (int)Math.ceil(currentLocation.getLongitude() * 1E6);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(mContext.getString(R.string.url) + mContext.getString(R.string.alert_map_url));
				
				try 
				{
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("lat", "" + latitude));
					nameValuePairs.add(new BasicNameValuePair("lon", "" + longitude));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String response = httpClient.execute(httpPost, responseHandler);

					JSONTokener tokener = new JSONTokener(response);
					JSONObject json = (JSONObject)tokener.nextValue();
					// Bad JSON or a missing "data" key throws and is swallowed by the outer catch.
					// Alerts parsed before a failure remain in the returned list.
					JSONArray data = json.getJSONArray("data");

					for (int i = 0; i < data.length(); i++)
					{
						JSONObject jsonAlert = data.getJSONObject(i);

						// Each lat and lon must be an integer string in microdegrees, since
						// GeoPoint takes integers.
						GeoPoint loc = new GeoPoint(Integer.parseInt(jsonAlert.getString("lat")),
								Integer.parseInt(jsonAlert.getString("lon")));

						JsonAlert alert = new JsonAlert();
						alert.point = loc;
						alert.distance = jsonAlert.getString("distance");
						// distance is kept as a string, while ago is read as a double.
						alert.ago = jsonAlert.getDouble("ago");
						result.add(alert);
					}

				} 
				catch (ClientProtocolException e) 
				{
				} catch (IOException e) 
				{
				}
			} 
			catch (Exception e) 
			{
			}
		}
		
		return (result);
	}

	/**
	 * No onPostExecute is overridden, so the Boolean returned by doInBackground reaches no caller.
	 */
	private class Statistics extends AsyncTask<Void, Void, Boolean> {
		private boolean mParking, mTimer;
		
		public Statistics (boolean parking, boolean timer) {
			mParking = parking;
			mTimer = timer;
		}
		
		@Override
		protected Boolean doInBackground(Void... values) {
			String url = mContext.getString(R.string.url) + mContext.getString(R.string.statistics_url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Only true flags are sent, so passing false for both posts an empty parameter list.
			if (mParking) {
				nameValuePairs.add(new BasicNameValuePair("parking", "true"));
			}
			
			if (mTimer) {
				nameValuePairs.add(new BasicNameValuePair("timer", "true"));
			}
			
			JsonDataResultStatus jsonDataResultStatus = JsonQuery.getItem(JsonDataResultStatus.class, url, nameValuePairs);
			if (jsonDataResultStatus != null) {
				// true is returned only for a status of "success", ignoring case.
				if (jsonDataResultStatus.status.equalsIgnoreCase("success")) {
					return true;
				}
			}
			
			return null;
		};
	}
	
	public void addToStatistics(boolean parking, boolean timer) {
		// Returns at once while the request runs in the background. A new task is built for each
		// call because an AsyncTask instance can execute only once.
		new Statistics(parking, timer).execute((Void) null);
	}
	
}
