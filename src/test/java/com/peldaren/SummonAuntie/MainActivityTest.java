package com.peldaren.SummonAuntie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	@Test
	public void withoutGoogleAccountTheDialogClosesTheApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Google Account Registered", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstFixClosesGettingLocationAndRegistrationIsStored() {
		addGoogleAccount();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		giveFix(1.3, 103.8);
		assertFalse(dialog.isShowing());

		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory("com.peldaren.SummonAuntie").putExtra("registration_id", "device-1"));
		idle();
		assertEquals("device-1", new com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper(app()).getRegistration());
	}
}
