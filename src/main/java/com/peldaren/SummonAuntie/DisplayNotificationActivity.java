/*
 * Builds one notification from string resources, posts it and finishes in onCreate, so the
 * activity never sets up a screen of its own.
 */
package com.peldaren.SummonAuntie;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by the parking timer's alarm: posts the "time is up" notification under the "NotifID"
 * extra, which opens the main screen when touched, and closes.
 */
public class DisplayNotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The starting intent must carry extras; a missing NotifID key reads as 0.
		int notifID = getIntent().getExtras().getInt("NotifID");

		// Touching the notification starts MainActivity, and setAutoCancel removes the
		// notification on that touch.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.timer_notification_title))
				.setContentText(getString(R.string.timer_notification_message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		nm.notify(notifID, notification);

		finish();
	}
}
