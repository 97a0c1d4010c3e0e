/*
 * Turns request intents into web-service calls. Each public method reads its parameters from the
 * intent extras and checks network connectivity with the stored context. Only when a connection is
 * present does it build the matching request object and return that request's raw response string.
 * A null return therefore covers both the offline case and any null the request itself yields.
 * Callers must use the EXTRA_ constants as the keys when filling the intent.
 */
package pl.ixdavex.pracacom.webservice;

import android.content.Context;
import android.content.Intent;

import pl.ixdavex.pracacom.util.ConnectionChecker;
import pl.ixdavex.pracacom.webservice.request.AutocompleteJobRequest;
import pl.ixdavex.pracacom.webservice.request.AutocompleteLocationRequest;
import pl.ixdavex.pracacom.webservice.request.MapsGoogleapisLocationRequest;
import pl.ixdavex.pracacom.webservice.request.PracujPlOfferRequest;
import pl.ixdavex.pracacom.webservice.request.SearchRequest;

public class WSProcessor {

	public static final String EXTRA_JOB = "job";

	public static final String EXTRA_LOCATION = "location";

	public static final String EXTRA_PAGE_SIZE = "pageSize";

	public static final String EXTRA_PAGE_NUMBER = "pageNumber";
	
	public static final String EXTRA_INDUSTRY = "industry";
	
	public static final String EXTRA_DEPARTMENT = "department";
	
	public static final String EXTRA_OFFER_ID = "offerId";
	
	public static final String EXTRA_LATITUDE = "mapsLatitude";
	
	public static final String EXTRA_LONGITUDE = "mapsLongitude";

	/**
	 * SearchRequest replaces any page size with its own value, so this default does not reach the
	 * URL.
	 */
	public static final int DEFAULT_PAGE_SIZE = 30;

	/**
	 * SearchRequest also turns any page number of 0 or below into 1.
	 */
	public static final int DEFAULT_PAGE_NUMBER = 1;

	private Context context;

	public WSProcessor(Context context) {
		this.context = context;
	}

	/**
	 * Checked before every call, so no request is attempted while offline.
	 */
	private boolean isConnection() {
		return ConnectionChecker.checkConnection(context);
	}

	public String search(Intent params) {
		String response = null;
		if (isConnection()) {
			String job = params.getStringExtra(EXTRA_JOB);
	        String location = params.getStringExtra(EXTRA_LOCATION);
	        int pageSize = params.getIntExtra(EXTRA_PAGE_SIZE, DEFAULT_PAGE_SIZE);
	        int pageNumber = params.getIntExtra(EXTRA_PAGE_NUMBER, DEFAULT_PAGE_NUMBER);
	        String department = params.getStringExtra(EXTRA_DEPARTMENT);
	        String industry = params.getStringExtra(EXTRA_INDUSTRY);
			
			SearchRequest sr = new SearchRequest();
			response = sr.call(job, location,pageSize,pageNumber,department,industry);
		}
		return response;
	}

	public String autocompleteJob(Intent params) {
		String response = null;
		if (isConnection()) {
			String job = params.getStringExtra(EXTRA_JOB);
			AutocompleteJobRequest ajr = new AutocompleteJobRequest();
			response = ajr.call(job);
		}
		return response;
	}

	public String autocompleteLocation(Intent params) {
		String response = null;
		if (isConnection()) {
			String location = params.getStringExtra(EXTRA_LOCATION);
			AutocompleteLocationRequest ajr = new AutocompleteLocationRequest();
			response = ajr.call(location);
		}
		return response;
	}

	public String pracujOfferDetails(Intent params) {
		String response = null;
		// Read before the connectivity check, unlike in the other methods; the order has no effect
		// on the result.
		String offerId = params.getStringExtra(EXTRA_OFFER_ID);
		if (isConnection()) {
			PracujPlOfferRequest ppor = new PracujPlOfferRequest();
			response = ppor.call(offerId);
		}
		return response;
	}

	public String mapsGoogleLocation(Intent params) {
		// Missing coordinates default to 0.0, so an intent without them still yields a lookup at
		// latitude 0, longitude 0.
		double latitude = params.getDoubleExtra(EXTRA_LATITUDE, 0.0d);
		double longitude = params.getDoubleExtra(EXTRA_LONGITUDE, 0.0d);
		String response = null;
		if (isConnection()) {
			MapsGoogleapisLocationRequest mglr = new MapsGoogleapisLocationRequest();
			response = mglr.call(latitude, longitude);
		}
		return response;
	}
}
