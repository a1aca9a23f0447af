/*
 * Runs a BackendServer for the length of each test class and gives tests helpers for the
 * Robolectric environment. The helpers drive the shadowed main looper: giveFix and idle run posted
 * work at once, and until polls a condition while threads outside the looper finish their
 * requests.
 */
package com.peldaren.SummonAuntie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts a fresh backend replacement for each test class, on the port that strings.xml names, and
 * does the device's part: accounts, location fixes, and waiting for the app's background work.
 */
public abstract class AppTestSupport {
	/**
	 * Static, so one server serves every test in a class, and whatever one test leaves in it is
	 * still there for the next.
	 */
	protected static BackendServer sBackend;

	@BeforeClass
	public static void startBackend() {
		sBackend = new BackendServer(8765);
		sBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		sBackend.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void addGoogleAccount() {
		// An account of the type that GoogleAccountHelper looks for.
		shadowOf(AccountManager.get(app())).addAccount(new Account("driver@example.com", "com.google"));
	}

	protected static void giveFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The shadow hands the location to the registered listeners, and the idle that follows
		// runs the first-fix runnables they posted.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, while background threads do their work.
	 */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// Ten seconds; a condition still false after that fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Short sleeps give background threads time between looper runs.
			Thread.sleep(20);
		}
	}
}
