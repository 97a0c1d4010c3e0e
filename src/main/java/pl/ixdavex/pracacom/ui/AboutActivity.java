/*
 * Shows the about screen by placing an AboutFragment in the fragment container and lets that
 * fragment open child fragments through onStartFragment. Back and the home button first return
 * from a child fragment to a new AboutFragment with a left-to-right slide; only when AboutFragment
 * is showing do they leave the activity, using the base class's exit transition.
 */
package pl.ixdavex.pracacom.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.Tracker;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.ui.fragments.AboutFragment;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.util.Logger;

public class AboutActivity extends AbstractDatabaseActivity {

	// Google Analytics tracker
	Tracker tracker;
	AbstractFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs after the base onCreate has set the app title, so the about title replaces it.
		getSupportActionBar().setTitle(getResources().getString(R.string.about));

		setContentView(R.layout.activity_frag_container_layout);

		fragment = AboutFragment.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.commit();
	}

	
	/**
	 * Keeps the field in step with the displayed fragment, because the back handling tests its
	 * type.
	 */
	private void loadFragment(AbstractFragment fragment, AnimaitonDirection animDirection) {
		this.fragment = fragment;
		super.loadFragment(R.id.fragment_container, fragment, animDirection);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.menu_about);
		// Hides the about entry that the base class makes visible, so the about screen cannot open
		// itself again.
		item.setVisible(false);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		if (fragment != null && !(fragment instanceof AboutFragment)) {
			// we back to main
			loadFragment(AboutFragment.newInstance(), AnimaitonDirection.LeftToRight);
		} else {
			super.onBackPressed();
			onBackWithAnimation();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			if (fragment != null && !(fragment instanceof AboutFragment)) {
				// we back to main
				loadFragment(AboutFragment.newInstance(), AnimaitonDirection.LeftToRight);
			} else {
				// finish is followed by onBackWithAnimation so the exit uses the left-to-right
				// slide and any flagged cache clear runs.
				finish();
				onBackWithAnimation();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStartFragment(AbstractFragment fragment) {
		Logger.getInstance().Log(AboutActivity.class.getSimpleName(), "onStartFragment");		
		loadFragment(fragment, AnimaitonDirection.RightToLeft);
	}

	@Override
	public void onStartFragmentNoAnimation(AbstractFragment fragment) {

	}

}
