/*
 * Hosts the main tabbed screen: a ViewPager filled by MainActivityPagerAdapter, with a
 * PagerSlidingTabStrip bound to it. On each resume it reports the visible page to analytics and,
 * while no location is known, asks the network provider for one fix, which onLocationChanged
 * stores in the public location field. Favourite callbacks from offer list fragments become
 * DatabaseOperationsTask runs inherited from the base activity.
 */
package pl.ixdavex.pracacom.ui;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.google.analytics.tracking.android.Tracker;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.adapters.MainActivityPagerAdapter;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.ui.fragments.AbstractOffersListFragment;
import pl.ixdavex.pracacom.ui.widget.PagerSlidingTabStrip;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

public class MainActivity extends AbstractDatabaseActivity implements ActionBar.TabListener, LocationListener,
		AbstractOffersListFragment.OnOfferListener {

	private ViewPager viewPager;
	private ActionBar actionBar;
	private MainActivityPagerAdapter mainPagerAdapter;

	private Tracker tracker;
	private LocationManager locationManager;
	public Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here because onResume, which runs after onCreate, uses it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		setContentView(R.layout.activity_main);

		init();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Send tracking screen event
		AbstractFragment af = (AbstractFragment) mainPagerAdapter.getItem(viewPager.getCurrentItem());
		AnalyticsTracker.sendCurrentScreen(getBaseContext(), af.getFragmentName());

		if (location == null) {
			try {
				// A null looper delivers the callback on the calling thread, here the main thread;
				// the IllegalArgumentException LocationManager throws for an unknown provider is
				// swallowed, so the screen still opens without a location.
				locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private void init() {
		mainPagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager(), this);

		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);

		viewPager = (ViewPager) findViewById(R.id.main_pager);
		viewPager.setAdapter(mainPagerAdapter);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Binding the strip to the pager makes the tabs follow page changes and switch pages when
		// tapped.
		tabs.setViewPager(viewPager);

		for (int i = 0; i < mainPagerAdapter.getCount(); i++) {

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// A fix still awaited is dropped; the next resume asks again while location is null.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moves the pager to the page of the chosen action bar tab.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Shows whatever Dialog was passed to setDialog; onCreateDialog returns null if none was set.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		// Global field to contain the error dialog
		private Dialog mDialog = null;

		// Default constructor. Sets the dialog field to null
		public ErrorDialogFragment() {
			super();
			mDialog = null;
		}

		// Set the dialog to display
		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		// Return a Dialog to the DialogFragment.
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

	private class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Asks for another single fix when the provider comes back on, replacing any earlier
		// location once it arrives.
		locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onOfferMarkedFav(JobOffer jobOffer) {

	}

	@Override
	public void onOfferUnmarkedFav(JobOffer jobOffer) {
		
		// Deletes the offer in the background; the task then broadcasts "removeOne" so lists can
		// refresh.
		DatabaseOperationsTask dbTask = new DatabaseOperationsTask(DatabaseOperationsTask.OPERATION_DEL_FAVOURITE);
		dbTask.execute(jobOffer);
	}

	@Override
	public void onOfferDeleted() {

	}

	@Override
	public void onAllOffersDelete() {
		
		DatabaseOperationsTask dbTask = new DatabaseOperationsTask(DatabaseOperationsTask.OPERATION_DEL_ALL_FAVOURITES);
		// The empty array fills execute's varargs; the drop-all case never reads the offers.
		dbTask.execute(new JobOffer[0]);
	}

	@Override
	public void onStartFragment(AbstractFragment fragment) {
	}

	@Override
	public void onStartFragmentNoAnimation(AbstractFragment fragment) {
	}

}
