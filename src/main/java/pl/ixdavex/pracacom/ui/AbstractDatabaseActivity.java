/*
 * Base activity for screens that work with favourite job offers; it forwards favourite add,
 * delete, drop, count and listing calls to a DBOperationsFavourite created in onCreate.
 * DatabaseOperationsTask runs the add, delete and drop-all calls off the main thread. The class
 * also owns the slide and fade transitions for activities and fragments, starts and stops an
 * analytics session in onStart and onStop, and adds an about menu item that opens AboutActivity. A
 * local broadcast received while the activity is resumed can set a flag that makes leaving or
 * destroying the screen delete cached data.
 */
package pl.ixdavex.pracacom.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.joboffer.db.DBOperationsFavourite;
import pl.ixdavex.pracacom.joboffer.db.DatabaseHelper;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.util.CacheData;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

public abstract class AbstractDatabaseActivity extends ActionBarActivity implements AbstractFragment.OnFragmentListener {

	/**
	 * FadeOutToNew is applied to activity starts, but loadFragment gives it no custom animation.
	 */
	public enum AnimaitonDirection {
		LeftToRight, RightToLeft, FadeOutToNew
	};

	public final static String APP_TITLE_HTML = "<b>praca</b>.com";

	public final static String BROADCAST_ACTION_ADD = "addEntry";
	public final static String BROADCAST_ACTION_DEL = "delEntry";

	public static final String URL_OF_FILE_IN_DATABASE = "urlOfFileInDB";

	protected DatabaseHelper databaseHelper = null;
	protected DBOperationsFavourite dbOperationsFavourite;
	public boolean deleteActionItemVisible;

	// BROADCAST
	protected CacheBroadcastReceiver broadcastReceiver;
	/**
	 * The action and boolean extra of the local broadcast that sets cleanCacheOnExit; the extra
	 * defaults to false, so a broadcast without it clears the flag.
	 */
	public final static String BROADCAST_ACTION_CACHE = "cacheAction";
	public final static String BROADCAST_EXTRA_CLEAR_CACHE = "clearCache";

	protected Menu mOptionsMenu;

	private boolean cleanCacheOnExit;

	@Override
	protected void onStart() {
		super.onStart();
		// Start new Analytics session
		AnalyticsTracker.startSession(this);

		// Reset on every start, so a clear-cache request lasts only until the activity is next
		// started; the receiver is recreated here before onResume registers it.
		cleanCacheOnExit = false;
		broadcastReceiver = new CacheBroadcastReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.stopSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister receiver for clearing cache
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register receiver for clearing cache
		IntentFilter filters = new IntentFilter();
		filters.addAction(BROADCAST_ACTION_CACHE);
		// Registered only between onResume and onPause, so cache broadcasts sent while the
		// activity is paused or stopped are not seen.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filters);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbOperationsFavourite = new DBOperationsFavourite(this);
		deleteActionItemVisible = false;

		if (getSupportActionBar() != null) {
			setActionBar();
		}

	}

	private void setActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(Html.fromHtml(APP_TITLE_HTML));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The helper is released only when one was set.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}

		if (cleanCacheOnExit)
			clearCache();
	}

	// Class for clearing cache
	private class CacheBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(BROADCAST_ACTION_CACHE)) {
				cleanCacheOnExit = intent.getBooleanExtra(BROADCAST_EXTRA_CLEAR_CACHE, false);
			}
		}
	}

	/**
	 * The Handler is bound to the calling thread's looper, so the deletion runs as a later message
	 * on that thread rather than inside the current callback, such as onDestroy.
	 */
	private void clearCache() {

		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {

				// This deletes cached data
				CacheData.deleteFolder(getApplicationContext(), null);
			}
		});
	}

	public ArrayList<JobOffer> markFavouriteOfferInList(ArrayList<JobOffer> inputList) {
		return dbOperationsFavourite.markFavouriteOfferInList(inputList);
	}

	// Deleting entry from DB
	public void deleteFavouriteFromDb(JobOffer offerToDel) {
		dbOperationsFavourite.deleteFavouriteFromDb(offerToDel);
	}

	// Adding entry to DB
	protected void addFavouriteToDb(JobOffer offerToAdd) {
		dbOperationsFavourite.addFavouriteToDb(offerToAdd);
	}

	// Dropping table form DB
	protected void dropFavouritesTableFromDb() {
		dbOperationsFavourite.dropFavouritesTableFromDb();
	}

	// Getting all from database as JobOffers List
	public List<JobOffer> getAllFavouritesAsList() {
		return dbOperationsFavourite.getAllFavouritesAsList();
	}

	public long itemsInFavTable() {
		return dbOperationsFavourite.itemsInFavTable();
	}

	/**
	 * Runs the single favourite operation chosen in the constructor on a background thread. Add
	 * and delete act on each passed offer in turn, while drop-all ignores the offers.
	 */
	public class DatabaseOperationsTask extends AsyncTask<JobOffer, Void, String> {
		public final static int OPERATION_ADD_FAVOURITE = 0;
		public final static int OPERATION_DEL_FAVOURITE = 1;
		public final static int OPERATION_CHECK_FAVOURITES = 2;
		public final static int OPERATION_DEL_ALL_FAVOURITES = 3;

		private int operationTask;

		public DatabaseOperationsTask(int operationTask) {
			this.operationTask = operationTask;
		}

		@Override
		protected String doInBackground(JobOffer... params) {
			switch (operationTask) {

			case OPERATION_ADD_FAVOURITE:
				for (JobOffer i : params) {
					addFavouriteToDb(i);
				}
				break;

			case OPERATION_DEL_FAVOURITE:
				for (JobOffer i : params) {
					deleteFavouriteFromDb(i);
				}
				break;

			case OPERATION_DEL_ALL_FAVOURITES:
				// Delete all favourites
				dropFavouritesTableFromDb();
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			switch (operationTask) {
			// Broadcast if deleted one favourite
			case DatabaseOperationsTask.OPERATION_DEL_FAVOURITE:
				// onPostExecute runs on the main thread after the background work, so receivers of
				// "removeOne" see the deletion already done; the other operations broadcast
				// nothing.
				Intent intent = new Intent("removeOne");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				break;
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.mOptionsMenu = menu;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.findItem(R.id.menu_about);
		item.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_about:
			// GoogleAnalytics tracking
			AnalyticsTracker.sendButtonPressed(this, "", "about");
			// Records the press for analytics, then opens AboutActivity sliding in from the right.
			startActivityWithAnimation(new Intent(this, AboutActivity.class), AnimaitonDirection.RightToLeft);
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}

	}

	/**
	 * Starts the intent when one is given, then sets the transition; with a null intent only the
	 * pending transition of a finish or back is overridden. animDirection must not be null,
	 * because equals is called on it.
	 */
	public void startActivityWithAnimation(Intent intent, AnimaitonDirection animDirection) {

		if (intent != null) {
			super.startActivity(intent);
		}

		if (animDirection.equals(AnimaitonDirection.RightToLeft)) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (animDirection.equals(AnimaitonDirection.LeftToRight)) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (animDirection.equals(AnimaitonDirection.FadeOutToNew)) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	/**
	 * Clears the cache if flagged, then applies the left-to-right transition to the exit already
	 * under way.
	 */
	public void onBackWithAnimation() {

		if (cleanCacheOnExit) {
			clearCache();
		}

		startActivityWithAnimation(null, AnimaitonDirection.LeftToRight);
	}

	/**
	 * Handles the cache like onBackWithAnimation but leaves the default transition.
	 */
	public void onBackWithoutAnimation() {

		if (cleanCacheOnExit) {
			clearCache();
		}
	}

	@Override
	public void onStartActivityWithAnimation(Intent intent, AnimaitonDirection animDirection) {
		startActivityWithAnimation(intent, animDirection);
	}

	/**
	 * Replaces whatever is in viewId with the fragment; a null or FadeOutToNew direction commits
	 * with no custom animation.
	 */
	protected void loadFragment(int viewId, AbstractFragment fragment, AnimaitonDirection animDirection) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if (animDirection != null && animDirection.equals(AnimaitonDirection.RightToLeft)) {

			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (animDirection != null && animDirection.equals(AnimaitonDirection.LeftToRight)) {

			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		ft.replace(viewId, fragment);
		ft.commit();
	}

}
