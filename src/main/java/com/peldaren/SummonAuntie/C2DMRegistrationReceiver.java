/*
 * Receives the registration broadcast and writes its id into the app's private preferences file.
 */
package com.peldaren.SummonAuntie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Stores the registration id that the C2DM service hands back for MainActivity's request under
 * "registration", where SharedPreferenceHelper.getRegistration() reads it.
 */
public class C2DMRegistrationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		// A broadcast without the id extra leaves the stored value untouched.
		if (registrationId != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("SummonAuntie", Context.MODE_PRIVATE).edit();
			editor.putString("registration", registrationId);
			// commit writes synchronously, so the id is stored before onReceive returns.
			editor.commit();
		}
	}
}
