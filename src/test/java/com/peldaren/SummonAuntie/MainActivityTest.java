/*
 * Drives MainActivity through Robolectric against the test backend, covering the startup dialogs,
 * C2DM registration, parking, alerts, the parking timer and its notification. Each test uses its
 * own device id, so entries that earlier tests leave in the shared backend do not change the
 * counts it checks. Background requests are awaited with until, while dialog and toast effects on
 * the main thread are flushed with idle.
 */
package com.peldaren.SummonAuntie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.peldaren.SummonAuntie.helpers.JsonQuery;
import com.peldaren.SummonAuntie.helpers.ParkAndAlertManager;
import com.peldaren.SummonAuntie.helpers.ParkAndAlertManager.ResultStatus;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonAlert;
import com.peldaren.SummonAuntie.models.JsonDataResultStatus;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	@Test
	public void withoutGoogleAccountTheDialogClosesTheApp() {
		// With no Google account set up the activity shows a dialog, and its positive button
		// finishes the activity.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Google Account Registered", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstFixClosesGettingLocationAndRegistrationIsStored() {
		addGoogleAccount();
		// With an account the activity goes on to show a progress dialog until the first location
		// fix.
		Robolectric.buildActivity(MainActivity.class).setup();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		giveFix(1.3, 103.8);
		assertFalse(dialog.isShowing());

		// The first start asks for a C2DM registration because no id is stored yet.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		register("device-1");
		assertEquals("device-1", new SharedPreferenceHelper(app()).getRegistration());
		Robolectric.buildActivity(MainActivity.class).setup();
		// getNextStartedService removes the intent it returns, so null here means the second
		// start, with an id stored, started no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static void register(String id) {
		// Imitates the service's reply; after idle the receiver has stored the id.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory("com.peldaren.SummonAuntie").putExtra("registration_id", id));
		idle();
	}

	/**
	 * The id is stored before the activity starts so no registration request is made, and the fix
	 * comes after setup so the first-fix work runs.
	 */
	private static ActivityController<MainActivity> started(String id) {
		addGoogleAccount();
		register(id);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		giveFix(1.5, 103.5);
		return controller;
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void parkToggleParksAndUnparksAtTheBackend() throws Exception {
		ToggleButton park = (ToggleButton) started("device-park").get().findViewById(R.id.toggleButtonPark);
		// Counted before the click, since the shared backend keeps earlier parkings.
		int parkings = sBackend.statisticsCount("parking");
		park.performClick();
		// Both the parked state and a new statistics entry are awaited, because the request
		// finishes off the main thread.
		until(() -> sBackend.isParked("device-park") && sBackend.statisticsCount("parking") == parkings + 1);
		assertTrue(new SharedPreferenceHelper(app()).getParked());
		park.performClick();
		until(() -> !sBackend.isParked("device-park"));
		assertFalse(new SharedPreferenceHelper(app()).getParked());
		// No toast at all: a successful park or unpark shows none.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parkOrUnparkRefusedByTheBackendToastsAndRevertsTheState() throws Exception {
		addGoogleAccount();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		giveFix(1.5, 103.5);
		// No registration id yet: the backend refuses the request.
		ToggleButton park = (ToggleButton) activity.findViewById(R.id.toggleButtonPark);
		park.performClick();
		// The toast text must match exactly, trailing space included.
		until(() -> "Fail to park. ".equals(ShadowToast.getTextOfLatestToast()));
		// The refused park turns the toggle back off and stores nothing.
		assertFalse(park.isChecked());
		assertFalse(new SharedPreferenceHelper(app()).getParked());

		// Marked parked beforehand, so the next activity starts with the toggle on and a click
		// asks to unpark.
		new SharedPreferenceHelper(app()).setParked(true);
		park = (ToggleButton) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.toggleButtonPark);
		park.performClick();
		until(() -> "Fail to un-park. ".equals(ShadowToast.getTextOfLatestToast()));
		// Still checked: the refused unpark restores the on state.
		assertTrue(park.isChecked());
		assertTrue(new SharedPreferenceHelper(app()).getParked());
		// A reply whose data is an array also parses, checked directly without the backend.
		assertNotNull(JsonQuery.getItemByJsonString(JsonDataResultStatus.class, "{\"status\":\"success\",\"data\":[1]}"));
	}

	@Test
	public void alertAsksThenPostsAndASecondOneIsSpam() throws Exception {
		ToggleButton alert = (ToggleButton) started("device-alert").get().findViewById(R.id.toggleButtonAlert);
		alert.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog sends the alert from the fix given in started.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ParkAndAlertManager manager = new ParkAndAlertManager(app());
		// A point 0.001 degrees north finds the alert; waited for because posting runs in the
		// background.
		until(() -> manager.getAlertsAtLocation(at(1.501, 103.5)).size() == 1);
		JsonAlert posted = manager.getAlertsAtLocation(at(1.501, 103.5)).get(0);
		// The fix 1.5, 103.5 in microdegrees: 1.5 × 1000000 = 1500000 and 103.5 × 1000000 =
		// 103500000.
		assertEquals(new GeoPoint(1500000, 103500000), posted.point);
		// 0.001 degrees of latitude is about 111 metres, which comes back as text.
		assertEquals("111", posted.distance);
		assertTrue(alert.isChecked());

		alert.performClick();
		// Confirming again sends a repeat from the same device, which the backend calls spam; the
		// toast says so and the toggle goes back off.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "Fail to alert. Spam detected.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(alert.isChecked());

		alert.performClick();
		// The toggle turns on as soon as it is clicked, before the dialog is answered.
		assertTrue(alert.isChecked());
		// Answering no turns it back off without a request.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(alert.isChecked());
	}

	@Test
	public void timerCountsDownSchedulesTheNotificationAndStops() throws Exception {
		ActivityController<MainActivity> controller = started("device-timer");
		SharedPreferenceHelper prefs = new SharedPreferenceHelper(app());
		Button timer = (Button) controller.get().findViewById(R.id.buttonTimer);
		timer.performClick();
		// Taken before the choice, so the stored end must lie between this moment and the moment
		// after the choice, each plus one hour; item 1 is therefore the one-hour duration.
		long now = System.currentTimeMillis();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		long end = prefs.getEndTime();
		assertTrue(end >= now + 3600000 && end <= System.currentTimeMillis() + 3600000);
		ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// The alarm fires exactly at the stored end time, and its pending intent starts
		// DisplayNotificationActivity by action.
		assertEquals(end, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.peldaren.SummonAuntie.DisplayNotificationActivity", intent.getAction());
		// Exactly one timer entry, since no other test starts a timer.
		until(() -> sBackend.statisticsCount("timer") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second of main looper time later the label reads 00:59:5x, counting down in hours,
		// minutes and seconds.
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("00:59:5\\d"));

		timer.performClick();
		// Stopping asks for confirmation; yes resets the label, sets the stored end time to -1 and
		// cancels the alarm.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("00:00:00", timer.getText().toString());
		assertEquals(-1, prefs.getEndTime());
		assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

		// An end time five seconds in the past: on resume the activity treats it as expired and
		// sets it back to -1.
		prefs.setEndTime(System.currentTimeMillis() - 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		controller.pause().resume();
		assertEquals(-1, prefs.getEndTime());

		// The action resolves to DisplayNotificationActivity, so the alarm's intent reaches it.
		assertEquals(DisplayNotificationActivity.class.getName(),
				app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// Started with the alarm's own intent, it posts under NotifID 1 and finishes at once.
		DisplayNotificationActivity shown = Robolectric.buildActivity(DisplayNotificationActivity.class, intent)
				.create().get();
		assertNotNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1));
		assertTrue(shown.isFinishing());

		// An array, so the lambda can change the count.
		int[] ticks = {0};
		Timer ticker = new Timer(1000, () -> ticks[0]++);
		ticker.start();
		// A second start must not double the ticking: one second later there is exactly one tick.
		ticker.start();
		assertTrue(ticker.isTicking());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, ticks[0]);
	}

	@Test
	public void alertRoundsMicrodegreesUpAndNeedsAFix() {
		register("device-rule-1");
		ParkAndAlertManager manager = new ParkAndAlertManager(app());
		// Without a location sendAlert gives null.
		assertNull(manager.sendAlert(null));
		// Not SPAM: the alert without a fix made no request.
		assertEquals(ResultStatus.SUCCESS, manager.sendAlert(at(-1.2345678, 50)));
		// -1.2345678 degrees is -1234567.8 microdegrees, and rounding up, toward positive
		// infinity, gives -1234567.
		assertEquals(-1234567, manager.getAlertsAtLocation(at(-1.2345678, 50)).get(0).point.getLatitudeE6());
		// A new registration id, so the next alert does not count as a repeat from the same
		// device.
		register("device-rule-2");
		assertEquals(ResultStatus.SUCCESS, manager.sendAlert(at(1.2345678, 50)));
		// 1234567.8 rounds up to 1234568, so positive values move away from zero while negative
		// ones move toward it.
		assertEquals(1234568, manager.getAlertsAtLocation(at(1.2345678, 50)).get(0).point.getLatitudeE6());
	}
}
