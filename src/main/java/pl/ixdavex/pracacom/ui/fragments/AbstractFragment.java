/*
 * Base fragment that starts and stops an analytics session with onStart and onStop, and reports
 * the screen name on each resume. It keeps its instance across configuration changes.
 * RecentSearchTask saves or loads recent searches off the UI thread. After a load, it passes the
 * list to the subclass through setSearches on the UI thread.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import pl.ixdavex.pracacom.search.RecentlySearched;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

/**
 * Base fragment that tracks analytics sessions and the current screen
 */
public abstract class AbstractFragment extends Fragment {

	protected AnalyticsTracker gaTrack;
	/**
	 * When false, onResume sends no screen name.
	 */
	protected boolean trackScreenFromFragment = true;

	/**
	 * Used as the analytics screen name on resume.
	 */
	public abstract String getFragmentName();

	/**
	 * Contract the host activity implements so fragments can start activities and other fragments.
	 */
	public interface OnFragmentListener {
		public void onStartActivityWithAnimation(Intent intent, AbstractDatabaseActivity.AnimaitonDirection direction);

		public void onStartFragmentNoAnimation(AbstractFragment fragment);

		public void onStartFragment(AbstractFragment fragment);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsTracker.startSession(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.getInstance().Log(AbstractFragment.class.getSimpleName(), "Create super");
		// The fragment object, with its field values, survives rotation; only its views are
		// recreated.
		setRetainInstance(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTracker.stopSession(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (trackScreenFromFragment) {
			AnalyticsTracker.sendCurrentScreen(getActivity(), getFragmentName());
		}
	}

	/**
	 * Receives the list loaded by a restore task; called on the UI thread.
	 */
	abstract public void setSearches(ArrayList<SearchEntity> searches);

	/**
	 * AsyncTask used to get or save recently done searches
	 */
	protected class RecentSearchTask extends AsyncTask<String, Void, String> {

		public static final int SEARCH_RESULT_SAVE = 0;
		public static final int SEARCH_RESULT_RESTORE = 1;

		/**
		 * Only a restore sets this, so after a save it stays null and onPostExecute skips
		 * setSearches.
		 */
		private ArrayList<SearchEntity> searches;

		private int taskType;

		public RecentSearchTask(int taskType) {
			super();
			this.taskType = taskType;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the job and params[1] the location, each defaulting to empty. For
			// example, execute("Java") saves the pair ("Java", "").
			String job = "";
			String location = "";

			if (params.length > 0) {
				job = params[0];
			}

			if (params.length > 1) {
				location = params[1];
			}

			// A taskType other than the two constants does nothing.
			switch (taskType) {
			case SEARCH_RESULT_SAVE: {
				SearchEntity se = new SearchEntity(job, location);

				RecentlySearched rs = new RecentlySearched(getActivity());
				rs.addRecent(se);
			}
				break;
			case SEARCH_RESULT_RESTORE: {
				RecentlySearched rs = new RecentlySearched(getActivity());
				searches = rs.getRecent();
			}
				break;
			}

			// The result is unused; a restore delivers its data through the searches field.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread, so subclasses may touch views in setSearches.
			if (searches != null) {
				setSearches(searches);
			}

			super.onPostExecute(result);
		}
	}
}
