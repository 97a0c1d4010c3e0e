/*
 * Provides a search form with autocompleting job and location fields, a search button and a button
 * that fills the location from the device. The host fragment or activity must implement
 * SearchViewListener: it receives searches, supplies a last known location, and names itself for
 * analytics. A location request first checks connectivity and replaces the location button with a
 * progress image. It then uses LocationTask when a Geocoder is present, or WSIntentService
 * replying through a Messenger otherwise, and each finishing path restores the button through
 * setLocation or resetLocationButtonVisibility. Two focus flags switch the soft keyboard action
 * from NEXT to SEARCH, and a search-button tap resets them.
 */
package pl.ixdavex.pracacom.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.ui.autocomplete.AutoCompleteAdapter;
import pl.ixdavex.pracacom.util.ConnectionChecker;
import pl.ixdavex.pracacom.util.LocationUtil;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.jsonparser.LocationParser;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;
import pl.ixdavex.pracacom.webservice.WSIntentService;

/**
 * SearchView is a Layout with fields for searching: location and job title.
 * This view implements some logic connected with search. 
 */
public class SearchView extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

	private SearchViewListener mCallback;

	private Context context;

	private AutoCompleteTextView jobET, locationET;

	private Button searchB;
	
	private ImageButton locationB;

	/**
	 * Set when the job field gains focus, whatever its text; cleared by
	 * resetEditorActionListenerValues.
	 */
	private boolean FlagJobFilled;

	private boolean FlagLocationFilled;

	/**
	 * Holds the most recently started lookup so resetLocationButtonVisibility can cancel it.
	 */
	private LocationTask locationTask;

	private ViewGroup rootView;
	
	private AnalyticsTracker gaTracker;

	public SearchView(Context context, Fragment parentFragment, ViewGroup rootView) {
		super(context, null);
		this.context = context;
		setCallback(parentFragment);
		this.rootView = rootView;
		init();

	}

	public SearchView(Context context, Activity parentActivity, ViewGroup rootView) {
		super(context, null);
		this.context = context;
		setCallback(parentActivity);
		this.rootView = rootView;
		init();

	}

	/**
	 * Takes an Object so both constructors share it; a host that does not implement the interface
	 * fails at construction.
	 */
	private void setCallback(Object obj) {
		try {
			mCallback = (SearchViewListener) obj;
		} catch (ClassCastException e) {
			throw new ClassCastException(obj.toString() + " must implement SearchViewListener");
		}
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_search_form, this, true);

		jobET = (AutoCompleteTextView) this.findViewById(R.id.EditTextJob);
		locationET = (AutoCompleteTextView) this.findViewById(R.id.EditTextLocation);
		searchB = (Button) this.findViewById(R.id.ButtonSearch);
		locationB = (ImageButton) this.findViewById(R.id.button_my_location);

		jobET.setOnEditorActionListener(this);
		locationET.setOnEditorActionListener(this);

		searchB.setOnClickListener(this);

		jobET.setAdapter(new AutoCompleteAdapter(context, AutoCompleteAdapter.AUTOCOMPLETE_JOB, jobET));
		locationET.setAdapter(new AutoCompleteAdapter(context, AutoCompleteAdapter.AUTOCOMPLETE_LOCATION, locationET));
		// Set unfocus
		searchB.requestFocus();

		// Focus listeners are attached after the button takes focus, so that setup step sends no
		// analytics event and sets no flag.
		jobET.setOnFocusChangeListener(this);
		locationET.setOnFocusChangeListener(this);
		
		locationB.setOnClickListener(this);
	}

	public void setLastSearch(String job, String location) {
		// A null argument keeps the field's current text, while an empty string clears it.
		if (job != null) {
			jobET.setText(job);
		}
		if (location != null) {
			locationET.setText(location);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ButtonSearch) {
			// The keyboard state is reset before the search, so the next edit starts with NEXT
			// again.
			resetEditorActionListenerValues();
			String job = jobET.getText().toString();
			String location = locationET.getText().toString();
			mCallback.onSearchButtonClicked(job, location);
			//Stats
			AnalyticsTracker.sendButtonPressed(getContext(), mCallback.getParentName(), "szukaj");
		}else if (v.getId() == R.id.button_my_location){
			//Stats
			AnalyticsTracker.sendButtonPressed(getContext(), mCallback.getParentName(), "lokalizacja");
			setMyLocation();
		}
	}
	
	private void setMyLocation(){
		// Without a connection only a toast is shown, and the location button stays usable.
		if (ConnectionChecker.checkConnection(context)) {
			findViewById(R.id.imgProgress).setVisibility(View.VISIBLE);
			locationB.setVisibility(View.INVISIBLE);
			locationB.setClickable(false);
			// Without a Geocoder the lookup goes straight to the web service.
			if (Geocoder.isPresent()){
				locationTask = new LocationTask(context,mCallback.onGetLocation());
				locationTask.execute("");
			} else {
				startLocationService(mCallback.onGetLocation());
			}				
		} else {
			Toast.makeText(context, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Restores the location button, hides the progress image and cancels any pending LocationTask.
	 */
	public void resetLocationButtonVisibility(){
		locationB.setVisibility(View.VISIBLE);
		locationB.setClickable(true);
		findViewById(R.id.imgProgress).setVisibility(View.GONE);
		if (locationTask!=null){
			locationTask.cancel(true);
		}
	}
	
	/**
	 * Every result path passes through here, so the button is always restored; a null location
	 * leaves the field unchanged.
	 */
	private void setLocation(String location){
		resetLocationButtonVisibility();
		if (location!=null){
			locationET.setText(location);
		}
	}
	

	/**
	 * Resets listener for "Search button" on soft keyboard after pushing search
	 * button
	 */
	public void resetEditorActionListenerValues() {
		// Returns both fields to the NEXT action until a field gains focus again.
		jobET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		locationET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		FlagJobFilled = false;
		FlagLocationFilled = false;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		boolean processed = false;

		// NEXT swaps focus between the two fields in either direction and is consumed; SEARCH
		// starts the search and is consumed too, so no ENTER key follows to search again.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			// The two checks are separate, but the ids differ, so at most one branch runs per
			// event.
			if (view.getId() == R.id.EditTextJob) {
				jobET.clearFocus();
				locationET.requestFocus();
			}

			if (view.getId() == R.id.EditTextLocation) {
				locationET.clearFocus();
				jobET.requestFocus();
			}

			processed = true;
		} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Unlike the search button, this path neither resets the keyboard flags nor sends an
			// analytics event.
			mCallback.onSearchButtonClicked(jobET.getText().toString(), locationET.getText().toString());
			processed = true;
		}
		return processed;

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		Logger.getInstance().Log(getClass().getSimpleName(), "OnFocus");

		// Losing focus is ignored; only gaining focus sets a flag.
		if (view.getId() == R.id.EditTextJob && hasFocus) {
			//Stats
			AnalyticsTracker.sendEditTextUsed(getContext(), mCallback.getParentName(), "Stanowisko");
			// The check runs before the flag is set. Starting with both flags false, the first
			// focus leaves NEXT and sets its flag, and the next focus gain on either field
			// switches both fields to SEARCH.
			setSearchOnSoftKeyboard();
			FlagJobFilled = true;
		}

		if (view.getId() == R.id.EditTextLocation && hasFocus) {
			//Stats
			AnalyticsTracker.sendEditTextUsed(getContext(), mCallback.getParentName(), "lokalizacja");

			setSearchOnSoftKeyboard();

			FlagLocationFilled = true;
		}

	}

	/**
	 * Set soft keyboard search button once either search field has been focused.
	 */
	void setSearchOnSoftKeyboard() {
		if (FlagJobFilled || FlagLocationFilled) {
			jobET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			locationET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		}

	}

	/**
	 * The Handler binds to the calling thread's looper; callers here run on the UI thread, so the
	 * reply updates views there.
	 */
	public void startLocationService(Location location) {
		// Create a handler and start this task.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Get response.
				String resp = msg.getData().getString("mapResponse");
				LocationParser locParser = new LocationParser();

				// A null result from the parser counts as a failure: the button is restored and an
				// error toast is shown.
				String res = locParser.parseResponse(resp);

				if (res != null) {
					Logger.getInstance().Log(SearchView.class.getSimpleName(), "lokalizacja = " + res);
					setLocation(res);
				} else {
					resetLocationButtonVisibility();
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_internet_connection), Toast.LENGTH_LONG)
							.show();
				}

			}
		};
		// If the host has no location, the raw device location is tried; if that is also null,
		// setLocation("") clears the field and restores the button.
		if (location==null){
			LocationUtil lUtil = new LocationUtil(context);
			location = lUtil.getRawLocation();
		}
		if (location==null){
			setLocation("");
		} else {	
			Intent intent = new Intent(context, WSIntentService.class);
			// The coordinate, action and messenger extras are the keys WSIntentService reads for a
			// map lookup.
			intent.putExtra("mapsLatitude", location.getLatitude());
			intent.putExtra("mapsLongitude", location.getLongitude());
			// The map lookup in WSIntentService replies through the messenger with a "mapResponse"
			// string.
			intent.putExtra("action_type", WSIntentService.GET_MAPS_LOCATION);
			intent.putExtra("messenger", new Messenger(handler));
			context.startService(intent);
		}
		
	}
	
	private class LocationTask extends AsyncTask<String, Void, String> {

		/**
		 * doInBackground always returns null, so the location text and result code reach
		 * onPostExecute through these fields.
		 */
		String locationString;
		LocationUtil locationUtil;
		Location location;
		public LocationTask(Context context,Location location) {
			this.location = location;
		}

		@Override
		protected String doInBackground(String... params) {
			// Created on the background thread; onPostExecute then reads its resultCode and
			// errorMessage on the UI thread.
			locationUtil = new LocationUtil(SearchView.this.context);
			locationString = locationUtil.getGeneralLocation(location);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// CODE_OK fills the field, CODE_NO_LOCATION_ENABLED fills it and shows the error
			// message, CODE_ERROR retries through the web service. Any other code leaves the
			// progress bar showing.
			if (locationUtil.resultCode==LocationUtil.CODE_OK){
				setLocation(locationString);
			} else if (locationUtil.resultCode==LocationUtil.CODE_NO_LOCATION_ENABLED){
				setLocation(locationString);
				Toast.makeText(SearchView.this.context,locationUtil.errorMessage ,Toast.LENGTH_LONG).show();
			} else if (locationUtil.resultCode==LocationUtil.CODE_ERROR){
				// The retry uses the same location, which may be null, so startLocationService may
				// fall back to the raw device location.
				startLocationService(location);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Must be implemented by the fragment or activity passed to a constructor, or construction
	 * throws ClassCastException.
	 */
	public interface SearchViewListener {
		/**
		 * Callback when search is requested from the search form.
		 * 
		 */
		public void onSearchButtonClicked(String jobTitle, String location);

		/**
		 * Callback for getting parent name
		 * 
		 */
		public String getParentName();

		/**
		 * Callback for getting last location for search.
		 * 
		 */
		public Location onGetLocation();

	}
}
