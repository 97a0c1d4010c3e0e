// Stand-in for the support library's ActionBar (appcompat-v7, not served by any registry here):
// only the members the app calls, each handed on to the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentTransaction;

public class ActionBar {

	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setTitle(CharSequence title) {
		actionBar.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
	}

	public abstract static class Tab {
		public abstract int getPosition();
	}

	public interface TabListener {
		public void onTabSelected(Tab tab, FragmentTransaction ft);

		public void onTabUnselected(Tab tab, FragmentTransaction ft);

		public void onTabReselected(Tab tab, FragmentTransaction ft);
	}
}
