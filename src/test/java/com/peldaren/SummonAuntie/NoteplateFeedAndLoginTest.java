/*
 * Covers the Noteplate feed screen and the login, sign-up and Facebook sign-in flows against the
 * backend, with accounts and messages created through NoteplateAccountManager and
 * NoteplateNumberPlateManager before any screen is built. The stored login state in
 * SharedPreferenceHelper is shared by the managers and the screens, so tests read it to check a
 * login and set it to null to log out. Screens an activity starts are read from Robolectric's
 * queue with getNextStartedActivity, which removes each intent, so every earlier start must be
 * taken off before the one a test means to check. Results that come back later are polled for with
 * until.
 */
package com.peldaren.SummonAuntie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.android.Facebook;
import com.peldaren.SummonAuntie.helpers.NoteplateAccountManager;
import com.peldaren.SummonAuntie.helpers.NoteplateNumberPlateManager;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;
import com.peldaren.SummonAuntie.models.JsonUserData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteplateFeedAndLoginTest extends AppTestSupport {

	@Test
	public void feedShowsAllNewestFirstMyFeedTapsAndRebuildsTabs() throws Exception {
		NoteplateAccountManager m = new NoteplateAccountManager(app());
		NoteplateNumberPlateManager p = new NoteplateNumberPlateManager(app());
		// Another user's message separates the all-messages tab, which must show 3 rows, from My
		// feed, which must show only feeder's 2.
		m.signUp("other", "pw", "o@example.com");
		m.loginWithNotePlateAccount("other", "pw");
		assertTrue(p.sendMessage("SOTHER", "other"));
		m.signUp("feeder", "pw", "f@example.com");
		m.loginWithNotePlateAccount("feeder", "pw");
		p.sendMessage("SAA1", "first");
		// Keeps the two sends more than a second apart so SAA2 is strictly newer and, with the
		// newest first, sits at position 0.
		Thread.sleep(1100);
		p.sendMessage("SAA2", "second");

		addGoogleAccount();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonNoteplate).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		NoteplateFeedActivity a = Robolectric.buildActivity(NoteplateFeedActivity.class, open).setup().get();
		// Two tabs appear because feeder is logged in; the last check of this test expects one
		// once nobody is.
		assertEquals(2, a.getSupportActionBar().getTabCount());
		ListView list = list(a, 3);
		assertEquals("second", ((JsonNoteplateFeedItem) list.getItemAtPosition(0)).msg);
		ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.imageViewAvatar);
		assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
		// Tapping a row opens that row's plate on its own screen, passed as the PlateName extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent single = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteplateSinglePlateFeedActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("SAA2", single.getStringExtra("PlateName"));

		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
		list = list(a, 2);
		// With the newest first, My feed holds SAA2 then SAA1; the message to SOTHER is not there.
		assertEquals("SAA1", ((JsonNoteplateFeedItem) list.getItemAtPosition(1)).plate);
		p.sendMessage("SAA1", "third");
		// Refresh must reload My feed so that the new SAA1 message makes 3 rows.
		menu(a, R.id.menuItemRefresh);
		list = list(a, 3);

		menu(a, R.id.menuItemSettings);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		// Logs out while settings is open; a row tap now gives a toast and starts nothing.
		new SharedPreferenceHelper(app()).setUserData(null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Please login", ShadowToast.getTextOfLatestToast());
		// The refresh result code rebuilds the tabs from the now empty login state.
		shadowOf(a).receiveResult(settings, Constants.RESULT_CODE_REFRESH_MY_FEED, null);
		idle();
		assertEquals(1, a.getSupportActionBar().getTabCount());
	}

	/**
	 * Login state is read each time the menu item is chosen, not when the activity is built: the
	 * same instance first opens login, then opens settings for a result with request code 0.
	 */
	@Test
	public void settingsOpensLoginWithoutUserAndSettingsWithOne() throws Exception {
		NoteplateFeedActivity a = Robolectric.buildActivity(NoteplateFeedActivity.class).setup().get();
		menu(a, R.id.menuItemSettings);
		assertStarted(NoteplateLoginActivity.class, shadowOf(a).getNextStartedActivity());
		NoteplateAccountManager m = new NoteplateAccountManager(app());
		m.signUp("setter", "pw", "s@example.com");
		m.loginWithNotePlateAccount("setter", "pw");
		menu(a, R.id.menuItemSettings);
		ShadowActivity.IntentForResult result = shadowOf(a).getNextStartedActivityForResult();
		assertStarted(NoteplateSettingsActivity.class, result.intent);
		assertEquals(0, result.requestCode);
	}

	/**
	 * One activity goes through a failed login, the two side screens and then a good login; the
	 * sign-up and info intents must be taken off the queue before the feed intent is read.
	 */
	@Test
	public void loginFailsOnWrongPasswordStoresUserOnGoodOneAndOffersOtherScreens() throws Exception {
		new NoteplateAccountManager(app()).signUp("logger", "pw", "l@example.com");
		NoteplateLoginActivity a = Robolectric.buildActivity(NoteplateLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editTextUsername)).setText("logger");
		((EditText) a.findViewById(R.id.editTextPassword)).setText("bad");
		a.findViewById(R.id.buttonLogin).performClick();
		until(() -> "Login failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(new SharedPreferenceHelper(app()).getUserData());
		a.findViewById(R.id.buttonSignUp).performClick();
		assertStarted(NoteplateSignupActivity.class, shadowOf(a).getNextStartedActivity());
		menu(a, R.id.menuItemInfo);
		assertStarted(NoteplateInfoActivity.class, shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.editTextPassword)).setText("pw");
		a.findViewById(R.id.buttonLogin).performClick();
		// A good login finishes the screen, stores the user with a token, opens the feed and
		// reports the refresh result code to its caller.
		until(() -> a.isFinishing());
		assertEquals("logger", new SharedPreferenceHelper(app()).getUserData().username);
		assertNotNull(new SharedPreferenceHelper(app()).getUserData().access_token);
		assertStarted(NoteplateFeedActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(Constants.RESULT_CODE_REFRESH_MY_FEED, shadowOf(a).getResultCode());

		NoteplateLoginActivity b = Robolectric.buildActivity(NoteplateLoginActivity.class).setup().get();
		// Skip finishes the screen at once, with no server call to wait for.
		b.findViewById(R.id.buttonSkip).performClick();
		assertTrue(b.isFinishing());
	}

	/**
	 * With nobody signed in to the Facebook stub, a tap does nothing. After signIn, a new account
	 * is made from the profile, and a second login with the same Facebook id reaches that same
	 * account.
	 */
	@Test
	public void facebookLoginRegistersNewUserThenLogsInLinkedOne() throws Exception {
		try {
			NoteplateLoginActivity a = Robolectric.buildActivity(NoteplateLoginActivity.class).setup().get();
			a.findViewById(R.id.buttonFacebookLogin).performClick();
			idle();
			assertNull(shadowOf(a).getNextStartedActivity());
			assertNull(new SharedPreferenceHelper(app()).getUserData());
			Facebook.signIn("fb-token", new JSONObject().put("id", "100004242424242").put("email", "kow@example.com")
					.put("first_name", "Ah").put("last_name", "Tan").put("gender", "male"));
			a.findViewById(R.id.buttonFacebookLogin).performClick();
			until(() -> shadowOf(a).peekNextStartedActivity() != null);
			assertStarted(NoteplateFeedActivity.class, shadowOf(a).getNextStartedActivity());
			JsonUserData user = new SharedPreferenceHelper(app()).getUserData();
			// The display name is built from the profile with the last name first.
			assertEquals("Tan Ah", user.display_name);
			assertEquals("100004242424242", user.fb_connect);
			// A re-login from the stored data must land on the same user.
			assertEquals(user.id, new NoteplateAccountManager(app()).login().id);

			new SharedPreferenceHelper(app()).setUserData(null);
			NoteplateLoginActivity b = Robolectric.buildActivity(NoteplateLoginActivity.class).setup().get();
			b.findViewById(R.id.buttonFacebookLogin).performClick();
			until(() -> b.isFinishing());
			assertStarted(NoteplateFeedActivity.class, shadowOf(b).getNextStartedActivity());
			// No second account is made for a Facebook id that is already linked.
			assertEquals(user.id, new SharedPreferenceHelper(app()).getUserData().id);
		} finally {
			// Facebook.signIn is static, so clearing it here keeps this signed-in profile from
			// carrying over into other tests.
			Facebook.signIn(null, null);
		}
	}

	/**
	 * A taken username fails with a toast and leaves the screen open, where the terms button still
	 * works.
	 */
	@Test
	public void signUpLogsInAndOpensFeedButTakenNameFails() throws Exception {
		NoteplateSignupActivity a = signUp("signer");
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertStarted(NoteplateFeedActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("signer", new SharedPreferenceHelper(app()).getUserData().username);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		NoteplateSignupActivity b = signUp("signer");
		until(() -> "Sign up failed!".equals(ShadowToast.getTextOfLatestToast()));
		b.findViewById(R.id.buttonTermsAndConditions).performClick();
		assertStarted(TermsAndConditionsActivity.class, shadowOf(b).getNextStartedActivity());
	}

	/**
	 * login() needs stored user data and returns null without it; each call issues a fresh token
	 * and stores it. A Facebook-only account made with id 77 gets the username fb77 and re-logs in
	 * through that id.
	 */
	@Test
	public void reLoginUsesStoredPasswordOrFacebookIdAndNeedsStoredUser() {
		NoteplateAccountManager m = new NoteplateAccountManager(app());
		assertNull(m.login());
		m.signUp("again", "pw", "a@example.com");
		String first = m.loginWithNotePlateAccount("again", "pw").access_token;
		String second = m.login().access_token;
		assertNotEquals(first, second);
		assertEquals(second, new SharedPreferenceHelper(app()).getUserData().access_token);
		assertNotNull(m.login());
		m.fbRegistrationOrConnect(77, "Fb Only", "fbonly@example.com");
		assertEquals("fb77", m.login().username);
	}

	/**
	 * Fills in the sign-up form and taps the button without waiting; callers poll for the outcome.
	 */
	private static NoteplateSignupActivity signUp(String username) {
		NoteplateSignupActivity a = Robolectric.buildActivity(NoteplateSignupActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editTextUsername)).setText(username);
		((EditText) a.findViewById(R.id.editTextPassword)).setText("pw");
		((EditText) a.findViewById(R.id.editTextEmail)).setText(username + "@example.com");
		a.findViewById(R.id.buttonSignUp).performClick();
		return a;
	}

	private static ListView list(NoteplateFeedActivity a, int count) throws Exception {
		// The fragment in feedContainer is looked up afresh on every check, so whichever one
		// currently sits there is counted, and the wait ends only on an exact count.
		until(() -> {
			ListFragment f = (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.feedContainer);
			return f.getListAdapter() != null && f.getListAdapter().getCount() == count;
		});
		ListView list = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.feedContainer)).getListView();
		// populateItems lays out the rows so that getChildAt returns views the tests can click.
		shadowOf(list).populateItems();
		return list;
	}

	private static void menu(Activity a, int id) {
		// Fires the options-menu item by id without opening the menu, then idles before the caller
		// checks what it did.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
	}

	/**
	 * When nothing was started, a null intent fails here with a NullPointerException rather than
	 * an assertion message.
	 */
	private static void assertStarted(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}
}
