/*
 * Exercises the remaining Noteplate screens: the terms and info text, the single-plate feed,
 * sending a message, the settings list of followed plates and user preferences, plus two
 * NoteplateFeedQuery and NoteplateNumberPlateManager behaviours. Each test that needs a user first
 * signs one up and logs in with login, after which the managers and screens act as that user
 * through the stored login state. Plate screens take their plate from the PlateName extra that
 * open sets. Because NoteplateNumberPlateManager caches the follow list, followed clears the cache
 * before every read so that it sees the server's current list.
 */
package com.peldaren.SummonAuntie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldaren.SummonAuntie.helpers.NoteplateAccountManager;
import com.peldaren.SummonAuntie.helpers.NoteplateFeedQuery;
import com.peldaren.SummonAuntie.helpers.NoteplateNumberPlateManager;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;
import com.peldaren.SummonAuntie.models.JsonNoteplateFeedItem;
import com.peldaren.SummonAuntie.models.JsonNumberPlate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteplateScreensTest extends AppTestSupport {

	/**
	 * Signs up and logs in a fresh user, so each test uses its own name, since sign-up fails on a
	 * taken one.
	 */
	private static void login(String user) {
		NoteplateAccountManager manager = new NoteplateAccountManager(app());
		assertTrue(manager.signUp(user, "pw", user + "@example.com"));
		assertNotNull(manager.loginWithNotePlateAccount(user, "pw"));
	}

	private static boolean followed(String plate) {
		NoteplateNumberPlateManager manager = new NoteplateNumberPlateManager(app());
		// Without clearing, a list cached before a follow or unfollow would be returned unchanged.
		manager.clearCache();
		for (JsonNumberPlate p : manager.getFollowList()) {
			if (p.name.equals(plate)) {
				return true;
			}
		}
		return false;
	}

	private static <T extends Activity> T open(Class<T> cls, String plate) {
		// A null plate gives an intent whose PlateName extra is null, which the send screen treats
		// as no plate.
		return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("PlateName", plate)).setup().get();
	}

	/**
	 * Checks that the text was rendered from markup: it contains the words, no tag is left, and at
	 * least one bold or italic style span exists. The cast fails if the view holds plain text.
	 */
	private static void assertHtmlShownAndBackCloses(Activity a, int textId, int backId, String words) {
		CharSequence text = ((TextView) a.findViewById(textId)).getText();
		assertTrue(text.toString().contains(words));
		assertFalse(text.toString().contains("<"));
		assertTrue(((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0);
		// The back button must finish the screen.
		a.findViewById(backId).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void termsShowStyledTextAndBackCloses() {
		assertHtmlShownAndBackCloses(Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get(),
				R.id.textViewTermsAndConditionsLong, R.id.buttonTermsAndConditionsBack, "Be polite.");
	}

	@Test
	public void infoShowsStyledTextAndBackCloses() {
		assertHtmlShownAndBackCloses(Robolectric.buildActivity(NoteplateInfoActivity.class).setup().get(),
				R.id.textViewInfoMessage, R.id.buttonBack, "Leave a note");
	}

	@Test
	public void singlePlateFeedListsMessagesFollowsAndSends() throws Exception {
		login("single1");
		NoteplateNumberPlateManager manager = new NoteplateNumberPlateManager(app());
		// Sending to a plate leaves the sender following it, which is why the toggle below starts
		// checked.
		assertTrue(manager.sendMessage("SP-1", "hello"));
		final NoteplateSinglePlateFeedActivity a = open(NoteplateSinglePlateFeedActivity.class, "SP-1");
		final ListView list = (ListView) a.findViewById(R.id.listViewFeedItems);
		until(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("hello", ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString());
		// Rows of a single-plate feed hide the plate name.
		assertEquals(View.GONE, row.findViewById(R.id.textViewPlate).getVisibility());
		ToggleButton follow = (ToggleButton) a.findViewById(R.id.buttonFollow);
		assertTrue(follow.isChecked());

		// Each toggle sends a follow change, and the poll reads the server list until it flips.
		follow.performClick();
		until(() -> !followed("SP-1"));
		follow.performClick();
		until(() -> followed("SP-1"));

		a.findViewById(R.id.buttonSendMessage).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteplateSendMessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SP-1", next.getStringExtra("PlateName"));

		assertTrue(manager.sendMessage("SP-1", "again"));
		shadowOf(a).clickMenuItem(R.id.menuItemRefresh);
		until(() -> list.getAdapter().getCount() == 2);

		// Without a PlateName extra, the screen shows a toast and finishes straight away.
		Activity bad = Robolectric.buildActivity(NoteplateSinglePlateFeedActivity.class).setup().get();
		assertEquals("Invalid plate name.", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}

	private static NoteplateSendMessageActivity send(String plate, String typedPlate, String message) {
		NoteplateSendMessageActivity a = open(NoteplateSendMessageActivity.class, plate);
		EditText plateField = (EditText) a.findViewById(R.id.editTextPlate);
		// The plate field is editable only when no plate came with the intent; a plate that was
		// given is shown in it as is.
		assertEquals(plate == null, plateField.isEnabled());
		if (plate == null) {
			plateField.setText(typedPlate);
		} else {
			assertEquals(plate, plateField.getText().toString());
		}
		((EditText) a.findViewById(R.id.editTextMessage)).setText(message);
		// Sending goes through the menu item, not a button.
		shadowOf(a).clickMenuItem(R.id.menuItemSendMessage);
		return a;
	}

	@Test
	public void sendMessageListsInPlateFeedAndFinishes() throws Exception {
		login("sender1");
		final NoteplateSendMessageActivity given = send("SM-1", null, "note one");
		// A send that worked finishes the screen.
		until(given::isFinishing);
		final NoteplateSendMessageActivity typed = send(null, "SM-2", "note two");
		until(typed::isFinishing);
		NoteplateFeedQuery query = new NoteplateFeedQuery(app());
		List<JsonNoteplateFeedItem> items = query.getFeedsByPlateName("SM-1");
		assertEquals(1, items.size());
		assertEquals("note one", items.get(0).msg);
		assertEquals("note two", query.getFeedsByPlateName("SM-2").get(0).msg);

		// An empty message fails with a toast and keeps the screen open.
		final NoteplateSendMessageActivity empty = send("SM-1", null, "");
		until(() -> "Failed to send message.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(empty.isFinishing());
	}

	@Test
	public void settingsListsAddsAndUnfollowsPlates() throws Exception {
		NoteplateSettingsActivity none = Robolectric.buildActivity(NoteplateSettingsActivity.class).setup().get();
		assertTrue(none.isFinishing());
		// With no user, the screen finishes at once with result code 5234, the same code a saved
		// preference returns.
		assertEquals(5234, shadowOf(none).getResultCode());

		login("settings1");
		assertTrue(new NoteplateNumberPlateManager(app()).follow("ST-1"));
		NoteplateSettingsActivity a = Robolectric.buildActivity(NoteplateSettingsActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listViewSettings);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 0 is the username as a plain string; the rows after it are JsonNumberPlate entries.
		assertEquals("settings1", list.getAdapter().getItem(0));
		assertEquals("ST-1", ((JsonNumberPlate) list.getAdapter().getItem(1)).name);

		a.findViewById(R.id.buttonAddPlate).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("ST-2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals("ST-2", ((JsonNumberPlate) list.getAdapter().getItem(2)).name);

		// The adapter changed, so the rows are laid out again before getChildAt.
		shadowOf(list).populateItems();
		// Row 1 is the first plate, ST-1, and its close button asks for confirmation before
		// unfollowing.
		list.getChildAt(1).findViewById(R.id.buttonClose).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to unfollow?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		until(() -> list.getAdapter().getCount() == 2);
		assertFalse(followed("ST-1"));

		shadowOf(list).populateItems();
		// The settings button on the username row opens user preferences.
		list.getChildAt(0).findViewById(R.id.buttonSettings).performClick();
		assertEquals(NoteplateUserPreferenceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userPreferencesValidateSaveAndLogout() throws Exception {
		login("prefs1");
		final NoteplateUserPreferenceActivity a = Robolectric.buildActivity(NoteplateUserPreferenceActivity.class).setup().get();
		EditText email = (EditText) a.findViewById(R.id.editTextEmail);
		EditText password = (EditText) a.findViewById(R.id.editTextPassword);
		EditText confirm = (EditText) a.findViewById(R.id.editTextConfirmPassword);
		View save = a.findViewById(R.id.buttonSaveUserPreference);
		email.setText("not-an-email");
		save.performClick();
		assertEquals("Invalid email.", ShadowToast.getTextOfLatestToast());

		email.setText("new@example.com");
		password.setText("one");
		confirm.setText("two");
		save.performClick();
		// Mismatched passwords are rejected and both fields are emptied, so the next save runs
		// with no new password.
		assertEquals("Passwords not matched", ShadowToast.getTextOfLatestToast());
		assertEquals("", password.getText().toString());
		assertEquals("", confirm.getText().toString());

		((EditText) a.findViewById(R.id.editTextDisplayName)).setText("New Name");
		// The display-name change alone is enough for the save to go through.
		save.performClick();
		until(a::isFinishing);
		assertEquals(5234, shadowOf(a).getResultCode());
		assertEquals("New Name", new SharedPreferenceHelper(app()).getUserData().display_name);
		// login() fetches the user from the server, so the new name was saved there as well as
		// locally.
		assertEquals("New Name", new NoteplateAccountManager(app()).login().display_name);

		final NoteplateUserPreferenceActivity b = Robolectric.buildActivity(NoteplateUserPreferenceActivity.class).setup().get();
		// Logout clears the stored user and returns to the feed.
		b.findViewById(R.id.buttonLogout).performClick();
		until(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(NoteplateFeedActivity.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertNull(new SharedPreferenceHelper(app()).getUserData());
	}

	@Test
	public void feedByPlateNameSearchesLaterPages() {
		login("pages1");
		NoteplateNumberPlateManager manager = new NoteplateNumberPlateManager(app());
		for (int i = 0; i < 10; i++) {
			assertTrue(manager.follow("PG-" + i));
		}
		assertTrue(manager.sendMessage("PG-10", "far"));
		NoteplateFeedQuery query = new NoteplateFeedQuery(app());
		assertEquals("far", query.getFeedsByPlateName("pg-10").get(0).msg);
		assertTrue(query.getFeedsByPlateName("PG-NONE").isEmpty());
	}

	@Test
	public void followListIsCachedUntilClearCache() {
		login("cache1");
		NoteplateNumberPlateManager manager = new NoteplateNumberPlateManager(app());
		// The empty list read here is cached, so the follow just after it stays unseen until
		// clearCache.
		assertTrue(manager.getFollowList().isEmpty());
		assertTrue(manager.follow("CA-1"));
		assertTrue(manager.getFollowList().isEmpty());
		manager.clearCache();
		assertEquals("CA-1", manager.getFollowList().get(0).name);
		// Unfollowing a plate that is not followed returns false.
		assertFalse(manager.unfollow("CA-NOT-FOLLOWED"));
	}
}
