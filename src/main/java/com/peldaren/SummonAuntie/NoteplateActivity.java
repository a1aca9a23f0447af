/*
 * Abstract base for note-plate screens that adds the noteplate options menu and handles its
 * settings item. Settings opens the login screen when no user data is stored, and otherwise opens
 * the settings screen for a result with request code 0. Other menu items go to the superclass. The
 * preference helper is created in onCreate, before any menu callback reads it.
 */
package com.peldaren.SummonAuntie;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldaren.SummonAuntie.helpers.SharedPreferenceHelper;

public abstract class NoteplateActivity extends BaseNoteplateActivity {
	private SharedPreferenceHelper mSharedPreferenceHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferenceHelper = new SharedPreferenceHelper(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.noteplate, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.menuItemSettings) {
			openSettings();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	private void openSettings() {
		if (mSharedPreferenceHelper.getUserData() == null) {
			startActivity(NoteplateLoginActivity.class);
		} else {
			startActivityForResult(NoteplateSettingsActivity.class, 0);
		}
	}
}
