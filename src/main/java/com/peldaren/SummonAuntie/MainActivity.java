/*
 * Activity that wires buttons for parking, sending an alert, opening the alert map, traffic and
 * note-plate screens, plus a countdown timer. Park and alert requests go through
 * getResultWithProgressDialog, which runs a ParkAndAlertManager call off the UI thread and puts
 * the toggle back on failure. The timer's end time is kept in SharedPreferenceHelper. Picking a
 * duration stores it and schedules an AlarmManager wake-up, stopTimer clears both, and the Timer
 * runnable turns the remaining time into button text. Location updates start in onResume and stop
 * in onPause, and a progress dialog stays up until the first fix.
 */
package com.peldaren.SummonAuntie;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.peldaren.SummonAuntie.helpers.GoogleAccountHelper;
import com.peldaren.SummonAuntie.helpers.LocationManagerHelper;
import com.peldaren.SummonAuntie.helpers.NoteplateAccountManager;
import com.peldaren.SummonAuntie.helpers.ParkAndAlertManager;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;

public class MainActivity extends SherlockFragmentActivity {
	private Button mButtonAlertMap;
	private Button mButtonTraffic;
	private Button mButtonNoteplate;
	private ToggleButton mToggleButtonPark;
	private ToggleButton mToggleButtonAlert;
	private Button mButtonTimer;

	private SharedPreferenceHelper mSharedPreferenceHelper;
	private NoteplateAccountManager mNotePlateAccountManager;
	private ParkAndAlertManager mParkAndAlertManager;
	private ProgressDialog mProgressDialogGettingLocation;
	private AlertDialog mAlertDialogSendAlertConfirmation;
	
	private LocationManagerHelper mLocationManagerHelper;
	/**
	 * 5 * 60 * 1000 = 300,000 ms: how long the alert toggle stays checked after the last tap
	 * before the handler unchecks it.
	 */
	private static final int ALERT_STICK_TIME_MILLISECONDS = 5 * 60 * 1000;
	
	AlarmManager am;
	private Timer mTimer;
	private long mStartTime;
	private long mEndTime;
	private String stringTimer;
	private boolean timerOn;
	private AlertDialog alertDialogStopTimerConfirmation;
	NotificationManager nm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		am = (AlarmManager)getSystemService(ALARM_SERVICE);

		nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		
		// The helpers are built before the init calls because the listeners and the timer runnable
		// read them.
		mSharedPreferenceHelper = new SharedPreferenceHelper(this);
		mParkAndAlertManager = new ParkAndAlertManager(this);
		mNotePlateAccountManager = new NoteplateAccountManager(this);
		
		mToggleButtonPark = (ToggleButton) findViewById(R.id.toggleButtonPark);
		mToggleButtonAlert = (ToggleButton) findViewById(R.id.toggleButtonAlert);
		mButtonTraffic = (Button) findViewById(R.id.buttonTraffic);
		mButtonAlertMap = (Button) findViewById(R.id.buttonMap);
		mButtonNoteplate = (Button) findViewById(R.id.buttonNoteplate);
		mButtonTimer = (Button) findViewById(R.id.buttonTimer);
		
		
			initC2DM();
			initAlertDialogSendAlertConfirmation();
			initAlertButton();
			initAlertMapButton();
			initTrafficButton();
			initParkButton();
			initNoteplateButton();
			// The location dialog and the location helper are both created here, so they exist
			// before onResume uses them.
			initProgressDialogGettingLocation();
			initSupportLocationService();
			initTimerButton();
			// The runnable recomputes the remaining time from the stored end time. The button
			// shows it only while it is positive, so after expiry the last value stays until
			// resetButtonTimerText runs. With no timer set, the end time is -1 and timeDiff is
			// negative.
			mTimer = new Timer(1000,new Runnable() {
				@Override
				public void run() {
					timeDiff = mSharedPreferenceHelper.getEndTime()
							- System.currentTimeMillis();
					stringTimer = getTimeDiff(timeDiff);
					if (timeDiff > 0) {
						mButtonTimer.setText(stringTimer);
					}
					// The 0 to 1000 ms window just before expiry only logs here.
					if (timeDiff >= 0 && timeDiff <= 1000) {

						Log.e("show alert Now", "show alert now");

					}
				}
			});
			mTimer.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a Google account a dialog is shown whose only button finishes the activity, and
		// location setup is skipped.
		if (checkForGoogleAccount()) {
			if (mLocationManagerHelper.getCurrentLocation() == null) {
				mProgressDialogGettingLocation.show();
			}
			mLocationManagerHelper.startLocationService();

			// clear an expired timer on resume.
			if (timeDiff < 0) {
				// timeDiff is also negative when no timer is set (end time -1), so stopTimer runs
				// in that case too.
				stopTimer();
			}

		}
	}
	
	/**
	 * Schedules a wake-up alarm at endtime (epoch milliseconds, RTC clock) that launches the
	 * notification activity action with NotifID 1. With request code 0 and flags 0 the same
	 * PendingIntent is reused each time, so AlarmManager.set replaces an earlier alarm rather than
	 * adding a second one.
	 */
	private void setTimerStatusNotification(long endtime) {
		
		Intent intent = new Intent(
				"com.peldaren.SummonAuntie.DisplayNotificationActivity");
		intent.putExtra("NotifID", 1);
		
		PendingIntent alarmSender = PendingIntent.getActivity(getBaseContext(),
				0, intent, 0);
		// Schedule the alarm!
		
		am.set(AlarmManager.RTC_WAKEUP, endtime, alarmSender);
	
	}

	private void initTimerButton() {

		// mEndTime and timeDiff are seeded from the stored end time, so onResume's expiry check
		// has a value before the runnable first updates it.
		mEndTime = mSharedPreferenceHelper.getEndTime();
		resetButtonTimerText();
		timeDiff = mSharedPreferenceHelper.getEndTime()
				- System.currentTimeMillis();
		mButtonTimer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				long currentTime = System.currentTimeMillis();
				long endTime = mSharedPreferenceHelper.getEndTime();

				// An end time at or after now means a countdown is running, so a tap offers to
				// stop it. An expired or cleared (-1) end time opens the picker instead.
				if (endTime >= currentTime) {
					initAlertDialogStopTimerConfirmation();
				} else {
					// show timerpickerdialog when there is no status.
					showTimerPickerDialog();
				}

			}
		});

	}
	
	public void startTimer() {
	}

	/**
	 * Stores -1 as the end time so the timer counts as cleared, restores the default text and
	 * cancels the pending alarm.
	 */
	public void stopTimer() {
		mSharedPreferenceHelper.setEndTime(-1);
		resetButtonTimerText();
		// FLAG_NO_CREATE: only the alarm's own PendingIntent, if there is one, is looked up.
		PendingIntent alarmSender = PendingIntent.getActivity(getBaseContext(), 0,
				new Intent("com.peldaren.SummonAuntie.DisplayNotificationActivity"), PendingIntent.FLAG_NO_CREATE);
		// The lookup intent has no NotifID extra but still matches the scheduled one, since
		// PendingIntent matching ignores extras. A null result means there is no alarm to cancel.
		if (alarmSender != null) {
			am.cancel(alarmSender);
		}
	}

	// convert a time diff into string form
	public String getTimeDiff(long miliseconds) {
		String result;
		// Zero or negative input yields an empty string.
		if (miliseconds <= 0) {
			result = "";
		} else {
			// Example: 5,025,000 ms gives 5025 s, which is 83 min remainder 45 s, then 1 h
			// remainder 23 min, so the result is "01:23:45". Hours are not wrapped, so 12 hours
			// shows as "12:00:00".
			int seconds = (int) miliseconds / 1000;
			int minutes = seconds / 60;
			int hours = minutes / 60;
			seconds = seconds % 60;
			minutes = minutes % 60;
			result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		}
		return result;
	}

	public void resetButtonTimerText() {
		mButtonTimer.setText(TIMER_DEFAULT_TEXT);
	}

	private void initNoteplateButton() {
		mButtonNoteplate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(NoteplateFeedActivity.class);
				
			}
		});
	}

	private void initAlertMapButton() {
		mButtonAlertMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(AlertMapActivity.class);
			}
		});
	}


	/**
	 * Milliseconds until the stored end time, or the duration just chosen in the picker. It is
	 * shared by the timer runnable, initTimerButton, the picker and onResume.
	 */
	long timeDiff;

	/**
	 * Offers 24 durations in half-hour steps, and item i maps to (i + 1) * 30 minutes. For
	 * example, item 3 gives 120 min, which is 7,200,000 ms. Any other index gives 0, which makes
	 * the end time now.
	 */
	private void showTimerPickerDialog() {
		final CharSequence[] items = { "0.5 Hour", "1.0 Hours", "1.5 Hours",
				"2 Hours", "2.5 Hours", "3 Hours", "3.5 Hours", "4 Hours",
				"4.5 Hours", "5 Hours", "5.5 Hours", "6 Hours", "6.5 Hours",
				"7 Hours", "7.5 Hours", "8 Hours", "8.5 Hours", "9 Hours",
				"9.5 Hours", "10 Hours", "10.5 Hours", "11 Hours", "11.5 Hours",
				"12 Hours" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a Time");
		// -1 preselects nothing. Choosing an item fires the listener directly, with no separate OK
		// button.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							timeDiff = (1000 * 60 * 30);

							break;
						case 1:
							timeDiff = (1000 * 60 * 60);
							break;
						case 2:
							timeDiff = (1000 * 60 * 90);
							break;
						case 3:
							timeDiff = (1000 * 60 * 120);
							break;
						case 4:
							timeDiff = (1000 * 60 * 150);
							break;
						case 5:
							timeDiff = (1000 * 60 * 180);
							break;
						case 6:
							timeDiff = (1000 * 60 * 210);
							break;
						case 7:
							timeDiff = (1000 * 60 * 240);
							break;
						case 8:
							timeDiff = (1000 * 60 * 270);
							break;
						case 9:
							timeDiff = (1000 * 60 * 300);
							break;
						case 10:
							timeDiff = (1000 * 60 * 330);
							break;
						case 11:
							timeDiff = (1000 * 60 * 360);
							break;
						case 12:
							timeDiff = (1000 * 60 * 390);
							break;
						case 13:
							timeDiff = (1000 * 60 * 420);
							break;
						case 14:
							timeDiff = (1000 * 60 * 450);
							break;
						case 15:
							timeDiff = (1000 * 60 * 480);
							break;
						case 16:
							timeDiff = (1000 * 60 * 510);
							break;
						case 17:
							timeDiff = (1000 * 60 * 540);
							break;
						case 18:
							timeDiff = (1000 * 60 * 570);
							break;
						case 19:
							timeDiff = (1000 * 60 * 600);
							break;
						case 20:
							timeDiff = (1000 * 60 * 630);

							break;
						case 21:
							timeDiff = (1000 * 60 * 660);
							break;
						case 22:
							timeDiff = (1000 * 60 * 690);
							break;
						case 23:
							timeDiff = (1000 * 60 * 720);
							break;
						default:
							timeDiff = 0;
							break;
						}
						
						mParkAndAlertManager.addToStatistics(false, true);

						// End time = now + chosen duration. It is stored through
						// SharedPreferenceHelper, where the runnable and the button read it, and
						// the alarm is set for the same instant.
						mEndTime = timeDiff + System.currentTimeMillis();

						mSharedPreferenceHelper.setEndTime(mEndTime);
						
						//set Timer Notification
						setTimerStatusNotification(mEndTime);
						
						dialog.dismiss();						
						
					}
					

				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Returns whether a Google account exists. When none does, it also shows a non-cancelable
	 * dialog whose OK button finishes the activity.
	 */
	private boolean checkForGoogleAccount() {
		GoogleAccountHelper googleAccountHelper = new GoogleAccountHelper(this);
		boolean hasGoogleAccount = googleAccountHelper.hasGoogleAccounts();
		if (!hasGoogleAccount) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"You need to register a Google Account with your device in Settings to use Summon Auntie.")
					.setCancelable(false)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("No Google Account Registered")
					.setPositiveButton("ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									MainActivity.this.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

		return hasGoogleAccount;
	}

	/**
	 * Requests C2DM registration only while the "SummonAuntie" preferences lack a "registration"
	 * key. The "app" extra carries a broadcast PendingIntent, which the C2DM service uses to
	 * identify the requesting app.
	 */
	private void initC2DM() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// The C2DM service lives in the Google services framework; newer systems take only
		// service intents that name their package.
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app",
				PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender",
				"c2dm-sender@mail.example");
		final SharedPreferences prefs = getSharedPreferences("SummonAuntie",
				MODE_PRIVATE);
		if (!prefs.contains("registration")) {
			startService(registrationIntent);
		}
	}

	/**
	 * Built and shown again on each tap while a countdown runs. OK calls stopTimer, and Cancel
	 * just closes the dialog.
	 */
	private void initAlertDialogStopTimerConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.stop_timer_confirmation_title))
				.setMessage(getString(R.string.stop_timer_confirmation_message))
				.setCancelable(false)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(getString(R.string.stop_timer_confirmation_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								stopTimer();
								// set the timer off.
							}
						})
				.setNegativeButton(getString(R.string.stop_timer_confirmation_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alertDialogStopTimerConfirmation = builder.create();		
		alertDialogStopTimerConfirmation.show();
	}


	

	/**
	 * Built once in onCreate and shown by the alert button. Cancel unchecks the alert toggle,
	 * because the button handler always leaves it checked.
	 */
	private void initAlertDialogSendAlertConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.send_alert_confirmation_title))
				.setMessage(getString(R.string.send_alert_confirmation_message))
				.setCancelable(false)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(getString(R.string.send_alert_confirmation_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								sendAlert();
							}
						})
				.setNegativeButton(getString(R.string.send_alert_confirmation_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mToggleButtonAlert.setChecked(false);
								dialog.cancel();
							}
						});

		mAlertDialogSendAlertConfirmation = builder.create();
	}

	/**
	 * Sends the current location as an alert. On failure the alert toggle is unchecked.
	 */
	private void sendAlert() {
		getResultWithProgressDialog("", "Alerting... Wait Ah...", mToggleButtonAlert, false, "Fail to alert. ",
				new GetResultCallbackHandler() {
					@Override
					public ParkAndAlertManager.ResultStatus getResult() {
						return mParkAndAlertManager.sendAlert(mLocationManagerHelper.getCurrentLocation());
					}
				});
	}

	/**
	 * Failure unchecks the park toggle.
	 */
	private void park() {
		getResultWithProgressDialog("", "Parking... Wait ah...", mToggleButtonPark, false, "Fail to park. ",
				new GetResultCallbackHandler() {
					@Override
					public ParkAndAlertManager.ResultStatus getResult() {
						return mParkAndAlertManager.park(mLocationManagerHelper.getCurrentLocation());
					}
				});

		// addToStatistics runs as soon as the worker thread has started, without waiting for the
		// park result.
		mParkAndAlertManager.addToStatistics(true, false);

	}

	/**
	 * Failure re-checks the park toggle, since checkedOnFailure is true.
	 */
	private void unPark() {
		getResultWithProgressDialog("", "Un-Parking... Wait ah...", mToggleButtonPark, true, "Fail to un-park. ",
				new GetResultCallbackHandler() {
					@Override
					public ParkAndAlertManager.ResultStatus getResult() {
						return mParkAndAlertManager.unPark();
					}
				});
	}

	/**
	 * Runs getResult on a background thread. The dialog and the toast are handled back on the UI
	 * thread. Any result other than SUCCESS, including null, sets the toggle to checkedOnFailure,
	 * saves the park state it shows and toasts failMsg.
	 */
	private void getResultWithProgressDialog(String title, String msg, final ToggleButton toggleButton,
			final boolean checkedOnFailure, final String failMsg, final GetResultCallbackHandler callbackHandler) {
		final ProgressDialog progressDialog = createProgressDialog(title, msg);
		progressDialog.show();

		new Thread() {
			// This field lives on the thread object. run writes it on the worker thread, and the
			// posted Runnable reads it on the UI thread.
			ParkAndAlertManager.ResultStatus status = null;

			@Override
			public void run() {
				status = callbackHandler.getResult();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (status != ParkAndAlertManager.ResultStatus.SUCCESS) {
							toggleButton.setChecked(checkedOnFailure);
							// Park state is always re-saved from the park toggle. After an alert
							// failure, the saved park state is therefore rewritten unchanged.
							mSharedPreferenceHelper.setParked(mToggleButtonPark.isChecked());

							// Example: failMsg "Fail to park. " with NO_INTERNET gives "Fail to
							// park. No internet connectivity." SPAM appends "Spam detected.", and
							// other statuses keep failMsg alone.
							String msg = failMsg;
							if (status != null) {
								switch (status) {
								case NO_INTERNET:
									msg += "No internet connectivity.";
									break;
								case SPAM:
									msg += "Spam detected.";
								default:
									break;
								}
							}
							Toast.makeText(MainActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}


	private void initProgressDialogGettingLocation() {
		mProgressDialogGettingLocation = createProgressDialog(
				getString(R.string.getting_location_title),
				getString(R.string.getting_location_message));
	}

	/**
	 * Not cancelable, so the back key won't close it and only dismiss() does.
	 */
	private ProgressDialog createProgressDialog(String title, String msg) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);

		return progressDialog;
	}

	private void initSupportLocationService() {
		mLocationManagerHelper = new LocationManagerHelper(this);
		// The first location fix closes the "getting location" dialog that onResume shows when no
		// location is known.
		mLocationManagerHelper.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				mProgressDialogGettingLocation.dismiss();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Closes the location dialog and stops updates. onResume shows the dialog again if there
		// is still no fix and restarts updates.
		mProgressDialogGettingLocation.dismiss();
		mLocationManagerHelper.stopLocationService();
		
	}

	private void initParkButton() {
		// The toggle is restored from preferences. The new state is saved before the request runs,
		// and a failed request puts the old one back.
		mToggleButtonPark.setChecked(mSharedPreferenceHelper.getParked());

		mToggleButtonPark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleButton flips its checked state before onClick runs, so isChecked is the
				// state the user just asked for.
				boolean isParked = mToggleButtonPark.isChecked();
				mSharedPreferenceHelper.setParked(isParked);
				if (isParked) {
					park();
				} else {
					unPark();
				}
			}
		});
	}

	private void initAlertButton() {
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mToggleButtonAlert.setChecked(false);
			}
		};

		mToggleButtonAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on a checked toggle unchecks it first, and this puts it back. The toggle
				// is therefore always checked at the test below, and the confirmation shows on
				// every tap.
				if (!mToggleButtonAlert.isChecked()) {
					// if it was off, consider it as turned on
					mToggleButtonAlert.setChecked(true);

				}

				// Removing the pending reset first restarts the 5-minute countdown from each tap.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, ALERT_STICK_TIME_MILLISECONDS);

				if (mToggleButtonAlert.isChecked()) {
					mAlertDialogSendAlertConfirmation.show();
				}
			}
		});
	}

	private void initTrafficButton() {
		mButtonTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(TrafficMapActivity.class);
			}
		});
	}

	/**
	 * Builds an explicit intent for the given activity class and starts it.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(MainActivity.this, cls);
		startActivity(intent);
	}

	/**
	 * Button text shown when no countdown is displayed.
	 */
	private static final String TIMER_DEFAULT_TEXT = "00:00:00";

	/**
	 * Runs the first Runnable on a worker thread in doInBackground, then the second on the UI
	 * thread in onPostExecute.
	 */
	private class RunnableAsyncTask extends AsyncTask<Void, Void, Void> {
		private Runnable mRunnableInBackground;
		private Runnable mRunnableOnComplete;

		public RunnableAsyncTask(Runnable runnableInBackground,
				Runnable runnableOnComplete) {
			mRunnableInBackground = runnableInBackground;
			mRunnableOnComplete = runnableOnComplete;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mRunnableInBackground.run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mRunnableOnComplete.run();
		}
	}

	/**
	 * getResult is called on the background thread and must return the request's status. A null
	 * return counts as failure.
	 */
	private interface GetResultCallbackHandler {
		ParkAndAlertManager.ResultStatus getResult();
	}
}
