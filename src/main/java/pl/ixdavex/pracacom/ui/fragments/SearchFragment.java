/*
 * Provides the search screen: a SearchView built in code for job and location input, plus a list
 * of recent searches. Each onResume starts a RecentSearchTask in restore mode. setSearches fills
 * the list and pre-fills the search view with the first entry. A search from the button or a
 * history item goes through startSearchActivity, which needs a connection. It records the query in
 * LastSearch's static fields, saves it to history with a second task, and starts
 * SearchResultFragActivity. The host activity must implement OnFragmentListener, and for
 * onGetLocation it must be a MainActivity.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.LastSearch;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.ui.MainActivity;
import pl.ixdavex.pracacom.ui.SearchResultFragActivity;
import pl.ixdavex.pracacom.ui.adapters.RecentSearchAdapter;
import pl.ixdavex.pracacom.ui.widget.SearchView;
import pl.ixdavex.pracacom.util.ConnectionChecker;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;
import pl.ixdavex.pracacom.webservice.WSIntentService;

public class SearchFragment extends AbstractFragment implements SearchView.SearchViewListener {

	View rootView;
	SearchView searchView;
	private ListView recentLV;
	TextView tvRecentSearch;
	Tracker tracker;
	private AbstractFragment.RecentSearchTask recentSearchTask;
	/**
	 * Set in onAttach; used to start the results activity with an animation.
	 */
	AbstractFragment.OnFragmentListener mCallback;

	public final static String FRAGMENT_NAME = "Ekran wyszukiwania";

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_params_layout, container, false);

		rootView.findViewById(R.id.MainLinearLayout).requestFocus();
		init();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// wylacza wysylanie do analytics dla tego fragmentu
		trackScreenFromFragment = false;
	}

	@Override
	public void onResume() {

		// The label stays hidden until setSearches receives at least one entry, so an empty
		// history shows no heading.
		tvRecentSearch.setVisibility(View.GONE);
		
		//chowamy klawiature
		rootView.findViewById(R.id.MainLinearLayout).requestFocus();

		// wczytanie ostatnich wyszukiwan
		recentSearchTask = new AbstractFragment.RecentSearchTask(RecentSearchTask.SEARCH_RESULT_RESTORE);
		// recentSearchTask is replaced by each new task, so it always holds the latest restore or
		// save task.
		recentSearchTask.execute("");

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
		searchView.resetLocationButtonVisibility();

		// Cancels whichever task, restore or save, was started last if it is still running;
		// cancel(true) may interrupt it.
		if (recentSearchTask != null)
			recentSearchTask.cancel(true);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement OnFragmentListener fails here at attach time with a
			// message naming the activity.
			mCallback = (AbstractFragment.OnFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentListener");
		}
	}

	private void init() {
  
		// The SearchView gets this fragment as its listener, so its search button and location
		// requests come back to onSearchButtonClicked and onGetLocation.
		searchView = new SearchView(getActivity(), this, null);
		ScrollView searchLayout = (ScrollView) rootView.findViewById(R.id.searchLayout);
		searchLayout.addView(searchView);
		recentLV = (ListView) rootView.findViewById(R.id.listViewSearches);
		recentLV.setOnItemClickListener(new searchFromHistory());
		tvRecentSearch = (TextView) rootView.findViewById(R.id.textViewRecent);
	}

	private void startSearchActivity(String job, String location) {

		// Returns without doing anything when the fragment is no longer attached to an activity.
		if (getActivity() == null)
			return;

		if (ConnectionChecker.checkConnection(getActivity().getApplicationContext())) {
			// The search is recorded in LastSearch and saved to history only when a connection exists.
			LastSearch.isSearchedFlag = true;
			LastSearch.job = job;
			LastSearch.location = location;

			// zapisanie wyszukiwania w historii
			recentSearchTask = new AbstractFragment.RecentSearchTask(RecentSearchTask.SEARCH_RESULT_SAVE);
			// The save task receives job and location as its two parameters.
			recentSearchTask.execute(job, location);

			Intent i = new Intent(getActivity(), SearchResultFragActivity.class);
			i.putExtra("job", job);
			i.putExtra("location", location);
			i.putExtra("action_type", WSIntentService.SEARCH_OFFERS);
			// Sent along with the search so the results activity receives the query and the
			// SEARCH_OFFERS action type.
			i.putExtra("recreateActivity", false);
			mCallback.onStartActivityWithAnimation(i, AbstractDatabaseActivity.AnimaitonDirection.RightToLeft);
		} else {
			// Without a connection only a toast is shown; nothing is recorded or saved.
			Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private class searchFromHistory implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			AnalyticsTracker.sendListItemPressed(getActivity(), getFragmentName(), "ostatnio wyszukiwane", position);

			// Items come from the RecentSearchAdapter set in setSearches, so each one is a
			// SearchEntity whose job and location repeat that search.
			startSearchActivity(((SearchEntity) parent.getItemAtPosition(position)).job,
					((SearchEntity) parent.getItemAtPosition(position)).location);
		}
	}

	@Override
	public String getFragmentName() {
		return FRAGMENT_NAME;
	}

	@Override
	public void setSearches(ArrayList<SearchEntity> searches) {

		// An empty list leaves the current adapter and the hidden label as they are.
		if (searches.size() > 0) {

			// The first entry pre-fills the search fields.
			searchView.setLastSearch(searches.get(0).job, searches.get(0).location);

			RecentSearchAdapter adapter = new RecentSearchAdapter(getActivity(), searches);
			recentLV.setAdapter(adapter);

			tvRecentSearch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSearchButtonClicked(String job, String location) {
		startSearchActivity(job, location);
	}

	@Override
	public Location onGetLocation() {
		// Casts the host to MainActivity; hosting this fragment in another activity throws
		// ClassCastException here.
		return ((MainActivity) getActivity()).location;
	}

	@Override
	public String getParentName() {
		// The parent name passed to the SearchView is this screen's own name.
		return getFragmentName();
	}
}
