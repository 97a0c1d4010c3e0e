/*
 * Shows paged job search results. A search from the arguments or from the search panel sends a
 * request through WSHelper, the response broadcast is parsed, and a background task marks
 * favourites before the offers are appended to the list. Scrolling near the end, resuming or
 * regaining connectivity asks for the next page while loadingMore is true, and sendRequest clears
 * that flag until a page arrives. Request ids in requests tie responses to the current search. The
 * list state is written to static LastSearch fields on stop and read back when the fragment is
 * created with the recreate flag set.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.joboffer.JobsContainer;
import pl.ixdavex.pracacom.search.LastSearch;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.ui.SearchResultFragActivity;
import pl.ixdavex.pracacom.ui.adapters.JobOfferSearchAdapter;
import pl.ixdavex.pracacom.ui.widget.SearchView;
import pl.ixdavex.pracacom.util.ConnectionChecker;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.jsonparser.SearchResponseParser;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;
import pl.ixdavex.pracacom.webservice.WSHelper;
import pl.ixdavex.pracacom.webservice.WSIntentService;

public class SearchResultFragment extends AbstractOffersListFragment implements SearchView.SearchViewListener {	

	protected TextView tvAllOffers;
	protected TextView tvFoundOffers;
	int allOffers;
	/**
	 * -1 means no count has arrived yet, and the network receiver then still requests a page.
	 */
	int foundOffers = -1;
	private RelativeLayout searchResultsLayout;
	boolean networkStickyBroadcastRegistered = false;

	SearchView searchView;
	private ScrollView searchScrollView;
	boolean searchViewVisible;

	private WSHelper wsHelper;

	private BroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver networkBroadcastReceiver;

	/**
	 * True when the fragment rebuilds itself from LastSearch instead of starting a search.
	 */
	boolean isRecreateActivity;
	/**
	 * Ids returned by WSHelper for requests of the current search; responses carrying other ids
	 * are ignored.
	 */
	private ArrayList<Integer> requests;
	private DatabaseCheckFavTask dbOperationsTask;
	Menu menu;
	/**
	 * True when another page may be requested. It starts true so onResume sends the first request
	 * if startNewSearch found no connection.
	 */
	boolean loadingMore = true;	
	/**
	 * Page to request next: 1 for a new search, incremented only after a page parses.
	 */
	int downloadPageNumber;
	/**
	 * Rows from the end of the list at which the scroll listener asks for the next page.
	 */
	private static final int DOWNLOAD_OFFSET = 20;

	Bundle bundle;
	
	public static final String RECREATE_ACTIVITY_EXTRAS = "recreateActivity";
	
	private String job;
	private String location;
	private String department;
	private String industry;
	private static final String FRAGMENT_NAME = "Ekran wynikow wyszukiwania";
	/**
	 * Delay in milliseconds before a request is sent again after its response fails to parse.
	 */
	private static final int RETRY_TIMEOUT = 2000;

	@Override
	public String getFragmentName() {
		return FRAGMENT_NAME;
	}
	
	/**
	 * Only job, location, the search action and the recreate flag go into the arguments, so
	 * department and industry stay null for fragments built here.
	 */
	public static SearchResultFragment newInstance(String job, String location, boolean recreate) {
		SearchResultFragment fragment = new SearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("job", job);
		bundle.putString("location", location);		
		bundle.putInt("action_type", WSIntentService.SEARCH_OFFERS);
		bundle.putBoolean(RECREATE_ACTIVITY_EXTRAS, recreate);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		fragmentType = 1;
		setHasOptionsMenu(true);
		isRecreateActivity = false;		
		bundle = getArguments();
		if (bundle != null) {
			// A bundle without the key counts as a recreate, while no bundle at all counts as a
			// new search.
			isRecreateActivity = bundle.getBoolean(RECREATE_ACTIVITY_EXTRAS, true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_offer_list_layout, container, false);
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		searchResultsLayout = (RelativeLayout) rootView.findViewById(R.id.fsrl_main_layout);
		tvAllOffers = (TextView) rootView.findViewById(R.id.textViewAllOffers);
		tvFoundOffers = (TextView) rootView.findViewById(R.id.textViewFoundOffers);
		lvOffers = (ListView) rootView.findViewById(R.id.listViewJobOffers);
		
		wsHelper = WSHelper.getInstance();

		requests = new ArrayList<Integer>();

		mBroadcastReceiver = new MyBroadcastReceiver();
		networkBroadcastReceiver = new NetworkBroadcastReceiver();
		lvOffers.setOnItemClickListener(new OnClick(1));
		
		setListenerOnListView();

		searchView = new SearchView(getActivity(), this, null);
		searchScrollView = (ScrollView) rootView.findViewById(R.id.searchLayout);
		searchScrollView.setVisibility(View.GONE);
		searchScrollView.addView(searchView);

		offerAdapter = new JobOfferSearchAdapter(getActivity(),
				R.layout.list_item_job_offer, new ArrayList<JobOffer>(), this);

		bundle = this.getArguments();
		
		// Only the new-search path sends a request from here; a recreate re-adds the saved offers
		// through the favourite check instead.
		if (isRecreateActivity) {
			recreateFragment();
		} else {
			startNewFragment(bundle);
		}
		
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);		
		
		outState.putBoolean("isSearchViewVisible", searchViewVisible);
	}
	
	private void startNewSearch(String job, String location) {
		AnalyticsTracker.sendEvent(getActivity(), getParentName(), "searchEvent", "j: " + job + ", l: " + location, null);
		downloadPageNumber = 1;		

		this.location = location;
		this.job = job;
		// Responses and a favourite check still pending from the previous search are dropped.
		requests.clear();
		if (dbOperationsTask != null) {
			dbOperationsTask.cancel(true);
		}
			
		RecentSearchTask recentSearchSaveTask = new RecentSearchTask(RecentSearchTask.SEARCH_RESULT_SAVE);
		recentSearchSaveTask.execute(job, location);
		sendRequest();
	}

	private void startNewFragment(Bundle bundle) {
		setFooter(R.layout.list_item_loading_footer);
		lvOffers.setAdapter(offerAdapter);

		job = bundle.getString("job");
		location = bundle.getString("location");
		department = bundle.getString("department");
		industry = bundle.getString("industry");
		startNewSearch(bundle.getString("job"), bundle.getString("location"));
	}

	/**
	 * Restores counts, paging and search terms from LastSearch and runs the saved offers through
	 * the favourite check, whose completion appends them to the empty adapter and restores the
	 * scroll position.
	 */
	private void recreateFragment() {
		downloadPageNumber = LastSearch.downloadedPageNumber;
		foundOffers = LastSearch.lastSearchResultFoundOffers;		
		allOffers = LastSearch.lastSearchResultAllOffers;
		setOffersCount(allOffers, foundOffers);
		
		dbOperationsTask = new DatabaseCheckFavTask(DatabaseCheckFavTask.OPERATION_CHECK_FAVOURITES, LastSearch.lastSearchResultOffersList);
		dbOperationsTask.execute();

		loadingMore = LastSearch.lastSearchResultLoadingMore;
		job = LastSearch.lastSearchResultJob;
		location = LastSearch.lastSearchResultLocation;
		department = LastSearch.lastSearchResultDepartment;
		industry = LastSearch.lastSearchResultIndustry;
		
		setFooter(R.layout.list_item_loading_footer);
		lvOffers.setAdapter(offerAdapter);
	}

	@Override
	public void onResume() {
		// searchViewVisible is re-read from the panel's real visibility so the toggle stays in
		// step with what is shown.
		if (searchScrollView.getVisibility() == View.VISIBLE)
			searchViewVisible = true;
		else
			searchViewVisible = false;
		searchResultsLayout.requestFocus();
		offerAdapter.notifyDataSetChanged();
		IntentFilter filters = new IntentFilter();
		filters.addAction("WSresponseEvent");
		networkStickyBroadcastRegistered = true;
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcastReceiver, filters);
		
		IntentFilter filtersNet = new IntentFilter();
		filtersNet.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(networkBroadcastReceiver, filtersNet);
		
		// A restore with an empty argument is used on resume, while a save with job and location
		// is used when a new search starts.
		RecentSearchTask recentSearchRestoreTask = new RecentSearchTask(RecentSearchTask.SEARCH_RESULT_RESTORE);
		recentSearchRestoreTask.execute("");
		
		// Also true after a page that left more to load, so resuming fetches the next page
		// whenever more offers remain.
		if (loadingMore)
		{
			sendRequest();	
		}
		
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		searchView.resetLocationButtonVisibility();
		saveData();	
	}
	
	/**
	 * Writes the search state to static LastSearch fields for recreateFragment; the adapter's list
	 * is assigned by reference, not copied.
	 */
	private void saveData() {
		LastSearch.downloadedPageNumber = downloadPageNumber;
		LastSearch.lastSearchResultOffersList = offerAdapter.jobList;

		LastSearch.lastSearchResultJob = job;
		LastSearch.lastSearchResultLocation = location;
		LastSearch.lastSearchResultDepartment = department;
		LastSearch.lastSearchResultIndustry = industry;

		LastSearch.lastSearchResultLoadingMore = loadingMore;
		LastSearch.lastSearchResultFoundOffers = foundOffers;
		LastSearch.lastSearchResultAllOffers = allOffers;

		LastSearch.lastSearchResultFirstVisiblePosition = lvOffers
				.getFirstVisiblePosition();
		// The pixel top of the first visible child is kept with its position so
		// setSelectionFromTop can restore the same partial offset; an empty list stores 0.
		View firstVisibleView = lvOffers.getChildAt(0);
		LastSearch.savedListTop = (firstVisibleView != null) ? firstVisibleView
				.getTop() : 0;
	}

	@Override
	public void onPause() {
		// Pairs with the two registrations in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mBroadcastReceiver);
		getActivity().unregisterReceiver(networkBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A pending favourite check is cancelled only here: its page is already counted in
		// downloadPageNumber, so dropping it on pause would lose those offers and stop paging.
		if (dbOperationsTask != null) {
			dbOperationsTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Does nothing without an attached activity or a connection, leaving loadingMore unchanged so
	 * a later scroll, resume or connectivity change can retry.
	 */
	private void sendRequest() {
		if (getActivity() != null
				&& ConnectionChecker.checkConnection(getActivity()
						.getApplicationContext())) {
			// Cleared before sending so scroll events cannot send the same page twice while this
			// one is pending; addOffersToAdapter sets it again.
			loadingMore = false;
			Intent i = new Intent(getActivity(), WSIntentService.class);
			i.putExtra("job", job);
			i.putExtra("location", location);
			i.putExtra("department", department);
			i.putExtra("industry", industry);
			i.putExtra("pageNumber", downloadPageNumber);
			i.putExtra("action_type", WSIntentService.SEARCH_OFFERS);
			requests.add(wsHelper.sendRequest(getActivity()
					.getApplicationContext(), i));
		}
	}

	private void loadDataFromIntent(Intent intent) {
		int requestId;
		String message = "";
		SearchResponseParser srp;
		ArrayList<JobOffer> allOffersList;
		JobsContainer jc;

		// Responses whose id is not in requests, including ones from a previous search, are
		// skipped.
		requestId = intent.getIntExtra("requestID", 0);
		message = intent.getStringExtra("responseFromWs");
		if (requests.contains(requestId)) {
			try {
				srp = new SearchResponseParser();
				jc = srp.parseResponse(message);
				if (jc != null) {
					foundOffers = jc.foundOffers;
					allOffers = jc.allOffers;
					setOffersCount(jc.allOffers, jc.foundOffers);
				}
				allOffersList = new ArrayList<JobOffer>();

				// A null result from the parser makes jc.jobs throw, which lands in the catch and
				// schedules a retry.
				for (JobOffer jo : jc.jobs) {
					allOffersList.add(jo);
				}

				dbOperationsTask = new DatabaseCheckFavTask( DatabaseCheckFavTask.OPERATION_CHECK_FAVOURITES, allOffersList);
				dbOperationsTask.execute();
				// The page counter moves on only after a successful parse, so a retry asks for the
				// same page.
				downloadPageNumber++;
			} catch (Exception e) {
				// After 2000 ms the same page is requested again.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendRequest();						
					}					
				}, RETRY_TIMEOUT);				
			}
		}
	}

	/**
	 * Runs when a favourite check finishes: appends the page and decides whether more pages
	 * remain.
	 */
	private void addOffersToAdapter(ArrayList<JobOffer> offers) {

		ArrayList<JobOffer> tmpJobsList = new ArrayList<JobOffer>();

		for (int k = 0; k < offers.size(); k++) {
			tmpJobsList.add(offers.get(k));
		}		
		offerAdapter.jobList.addAll(tmpJobsList);
		offerAdapter.notifyDataSetChanged();

		// With 45 found offers and a list count of 40, another page may load; once the count
		// passes 45 the no-more-data footer is set and paging stops.
		if (lvOffers.getCount() <= foundOffers) {
			loadingMore = true;
		} else {
			loadingMore = false;
			setFooter(R.layout.list_item_no_more_data_footer);			
		}
		// When rebuilt from LastSearch, each appended page restores the saved scroll position and
		// offset.
		if (isRecreateActivity) {
			if (LastSearch.lastSearchResultFirstVisiblePosition >= 0)
				lvOffers
						.setSelectionFromTop(
								LastSearch.lastSearchResultFirstVisiblePosition,
								LastSearch.savedListTop);
		}		
	}

	private void setOffersCount(int allOffers, int foundOffers) {
		tvAllOffers.setText("" + allOffers);
		tvFoundOffers.setText("" + foundOffers);
	}
	
	/**
	 * Forwards the checkbox state to the host callback as a mark or unmark of the offer.
	 */
	public void setFavourite(final JobOffer offer, final boolean isChecked) {
		if(isChecked)
		{
			mCallback.onOfferMarkedFav(offer);
		}
		else
		{
			mCallback.onOfferUnmarkedFav(offer);
		}
	}

	/**
	 * Registered with the local broadcast manager only between onResume and onPause, so responses
	 * arriving while paused never reach this fragment.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("WSresponseEvent")) {
				Logger.getInstance().Log(this.getClass().getSimpleName(),
						"reveived: WSresponseEvent");
				loadDataFromIntent(intent);
			}
		}
	}

	/**
	 * Only OPERATION_CHECK_FAVOURITES has an effect; the other two constants match no case in
	 * either switch. The offers come from the constructor, not from execute's arguments.
	 */
	protected class DatabaseCheckFavTask extends
			AsyncTask<JobOffer, Void, String> {

		public static final int OPERATION_ADD_FAVOURITE = 0;
		public static final int OPERATION_DEL_FAVOURITE = 1;
		public static final int OPERATION_CHECK_FAVOURITES = 2;

		private int operationTask;
		private ArrayList<JobOffer> offers;

		public DatabaseCheckFavTask(int operationTask, ArrayList<JobOffer> offers) {
			this.offers = offers;
			this.operationTask = operationTask;
		}

		@Override
		protected String doInBackground(JobOffer... params) {
			switch (operationTask) {	
			case OPERATION_CHECK_FAVOURITES:
				// The host activity must be an AbstractDatabaseActivity; the returned list
				// replaces the one passed in.
				offers = ((AbstractDatabaseActivity)getActivity()).markFavouriteOfferInList(offers);				
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			switch (operationTask) {

			case OPERATION_CHECK_FAVOURITES:
				// Runs on the main thread after the check; a task cancelled first does not reach
				// this, so its offers are not appended.
				addOffersToAdapter(offers);
				break;
			}
			super.onPostExecute(result);
		}

	}

	private class CustomOnScrollListener implements AbsListView.OnScrollListener {		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 50 rows, the first visible at 25 and 6 visible, lastInScreen is 31, past 50 -
			// 20 = 30, so a request goes out if loadingMore is true.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if ((totalItemCount > 1)
					&& (lastInScreen > (totalItemCount - DOWNLOAD_OFFSET))) {
				if (loadingMore) {					
					sendRequest();
				}
			}
			// firstItem is kept for onScrollStateChanged, which shows the go-top button whenever
			// the list is off its first row.
			firstItem = firstVisibleItem;
			if (rootView!=null && firstVisibleItem == 0)
				hideGoTopButton();
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (firstItem != 0)
				showGoTopButton();
			else
				hideGoTopButton();
		}
	}

	@Override
	public void onSearchButtonClicked(String job, String location) {
		// Old offers are cleared first so the new search's pages are not appended to them; the
		// panel is then hidden over 500 ms.
		offerAdapter.clear();
		setFooter(R.layout.list_item_loading_footer);
		startNewSearch(job, location);
		switchSearchViewVisibility(500);
	}	
	
	@Override
	public Location onGetLocation() {
		// The host must be a SearchResultFragActivity.
		return ((SearchResultFragActivity) getActivity()).locationLoc;
	}

	/**
	 * When the slide ends, the keyboard is hidden, then either the panel or the results are
	 * hidden, and the menu icon is swapped to match.
	 */
	private class SearchAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			((InputMethodManager) (getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE)))
					.hideSoftInputFromWindow(lvOffers.getWindowToken(), 0);

			if (!searchViewVisible) {
				searchScrollView.setVisibility(View.GONE);				
				searchResultsLayout.setVisibility(View.VISIBLE);
				if(menu != null)
					menu.findItem(R.id.srm__search_item).setIcon(R.drawable.ic_action_search_down);
			} else {				
				searchResultsLayout.setVisibility(View.VISIBLE);
				searchResultsLayout.setVisibility(View.INVISIBLE);
				if(menu != null)
					menu.findItem(R.id.srm__search_item).setIcon(R.drawable.ic_action_search_up);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	
	/**
	 * searchViewVisible is flipped before the animation starts, so SearchAnimationListener reads
	 * the new state at its end. The panel is made visible in both directions so the slide-out can
	 * be seen.
	 */
	private void switchSearchViewVisibility(int animTime) {				

		Animation animation, fadeAnimation;
		if (!searchViewVisible) {
			searchScrollView.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_down);
			fadeAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_out);
			searchViewVisible = true;
		} else {
			searchScrollView.setVisibility(View.VISIBLE);
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_up);
			fadeAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_in);
			searchViewVisible = false;
		}
		animation.setDuration(animTime);
		fadeAnimation.setDuration(animTime);
		animation.setAnimationListener(new SearchAnimationListener());
		searchScrollView.startAnimation(animation);
		searchResultsLayout.startAnimation(fadeAnimation);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case R.id.srm__search_item:
			AnalyticsTracker.sendButtonPressed(getActivity(), getFragmentName(), "actionBar wyszukaj");
			switchSearchViewVisibility(300);
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_result_meny, menu);
		// Kept so the animation listener can change the search icon, which it does only once the
		// menu exists.
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setSearches(ArrayList<SearchEntity> searches) {
		// An empty list leaves the panel unchanged; otherwise only the first entry is shown as the
		// last search.
		if (searches.size() > 0)
			searchView.setLastSearch(searches.get(0).job,
					searches.get(0).location);
	}

	@Override
	public String getParentName() {
		return getFragmentName();
	}

	private class NetworkBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")) {
				// The sticky broadcast delivered on registration in onResume is ignored, so only
				// real changes act.
				if (!isInitialStickyBroadcast()) {
					if (ConnectionChecker.checkConnection(context)) {
						// foundOffers of -1 means no page has been parsed yet, so the first page
						// is requested too.
						if (lvOffers.getCount() <= foundOffers
								|| foundOffers == -1) {							
							Logger.getInstance().Log("Network", "inReceive");
							// loadingMore is set before sendRequest, which clears it again once the
							// request is in flight; unsent, a later scroll may still retry.
							loadingMore = true;
							sendRequest();
						}
					} else {						
						String text = getActivity().getResources().getString(
								R.string.no_internet_connection);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
								.show();
						// Stops scroll-triggered requests until the connection returns.
						loadingMore = false;
					}
				}
			}
		}
	}

	@Override
	void setListenerOnListView() {
		lvOffers.setOnScrollListener(new CustomOnScrollListener());
	}
}
