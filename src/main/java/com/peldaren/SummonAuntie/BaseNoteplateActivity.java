/*
 * Gives subclasses one progress dialog at a time, short toasts, and shortcuts that start another
 * activity from its class, with or without a request code. The dialog is held in a field so that a
 * later dismissProgressDialog can close it.
 */
package com.peldaren.SummonAuntie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the Noteplate screens: a progress dialog, short toasts and starting screens by class.
 */
public abstract class BaseNoteplateActivity extends SherlockFragmentActivity {
	private ProgressDialog mProgressDialog;

	protected void showProgressDialog(String title, String message) {
		// Closes any dialog still showing, so a second call never leaves an earlier dialog on
		// screen with nothing left to dismiss it.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		// Not cancelable: only dismissProgressDialog closes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(title);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	protected void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}
}
