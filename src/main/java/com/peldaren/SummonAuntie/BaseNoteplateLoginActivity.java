package com.peldaren.SummonAuntie;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base activity that shows the login menu. Its info item opens NoteplateInfoActivity.
 */
public abstract class BaseNoteplateLoginActivity extends BaseNoteplateActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.noteplate_login, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.menuItemInfo) {
			startActivity(NoteplateInfoActivity.class);
			return true;
		}
		// Any other item goes to the superclass handler.
		return super.onMenuItemSelected(featureId, item);
	};
}
