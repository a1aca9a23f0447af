/*
 * Follows or unfollows one plate through NoteplateNumberPlateManager on a background thread. A
 * non-cancelable progress dialog shows while the call runs, and a toast appears if it returns
 * false. The isFollowing flag given at construction decides both which call is made and which
 * failure message is shown.
 */
package com.peldaren.SummonAuntie;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldaren.SummonAuntie.helpers.NoteplateNumberPlateManager;

public class SetIsFollowingPlateTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;
	private String mPlateName;
	private boolean mIsFollowing;
	
	private ProgressDialog mProgressDialog;
	
	private NoteplateNumberPlateManager mNoteplateNumberPlateManager;
	
	public SetIsFollowingPlateTask(Context context, String plateName, boolean isFollowing) {
		mPlateName = plateName;
		mContext = context;
		mIsFollowing = isFollowing;
		mNoteplateNumberPlateManager = new NoteplateNumberPlateManager(context);
		
		// The dialog is built on the given context, which must be able to host a dialog window,
		// such as an Activity.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage("Loading...");
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		mProgressDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		if(mIsFollowing) {
			return mNoteplateNumberPlateManager.follow(mPlateName);
		} else {
			return mNoteplateNumberPlateManager.unfollow(mPlateName);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		mProgressDialog.dismiss();

		// A true result needs no feedback.
		if(result == false) {
			String errorText;
			if(mIsFollowing) {
				errorText = "Follow failed.";
			} else {
				errorText = "Unfollow failed.";
			}
			Toast.makeText(mContext, errorText, Toast.LENGTH_SHORT).show();
		}
	}
	
}
