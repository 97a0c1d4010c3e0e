// Stand-in for the support library's ActionBarActivity (appcompat-v7, not served by any registry
// here): a support-v4 FragmentActivity whose support action bar hands on to the framework one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	/**
	 * Null when the theme has no action bar.
	 */
	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
