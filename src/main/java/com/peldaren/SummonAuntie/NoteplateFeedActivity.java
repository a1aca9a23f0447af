/*
 * Puts the action bar into tab mode over a single container and swaps each tab's fragment into
 * that container when the tab is selected. The tabs are rebuilt from scratch on create and again
 * whenever a child screen returns the refresh result code, so the second tab follows whether a
 * user is stored in preferences at that moment.
 */
package com.peldaren.SummonAuntie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;

/**
 * Noteplate's feed screen: a tab with all plates' messages and, for a logged-in user, a tab with
 * that user's own feed.
 */
public class NoteplateFeedActivity extends NoteplateActivity {
	/**
	 * Read by initTabs each time the tabs are rebuilt.
	 */
	private SharedPreferenceHelper mSharedPreferenceHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteplate_feed);

		mSharedPreferenceHelper = new SharedPreferenceHelper(this);

		initTabs();
	}

	/**
	 * The user's feed tab is there only while a user is stored.
	 */
	private void initTabs() {
		ActionBar actionBar = getSupportActionBar();
		// Removing every tab first lets initTabs run again without doubling the tabs.
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab("All", new NoteplateAllFeedFragment());
		if (mSharedPreferenceHelper.getUserData() != null) {
			addTab("My Feed", new NoteplateMyFeedFragment());
		}
	}

	/**
	 * Each tab keeps the one fragment instance made in initTabs, and selecting the tab replaces
	 * whatever feedContainer holds with it; unselect and reselect need no work because the next
	 * selection replaces the fragment anyway.
	 */
	private void addTab(String title, final Fragment fragment) {
		ActionBar actionBar = getSupportActionBar();
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				ft.replace(R.id.feedContainer, fragment);
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login, settings and user preferences answer 5234 when the user's feed has changed.
		if (resultCode == Constants.RESULT_CODE_REFRESH_MY_FEED) {
			// Rebuilding the tabs adds or drops the user's tab and selects the first tab again.
			initTabs();
		}
	}
}
