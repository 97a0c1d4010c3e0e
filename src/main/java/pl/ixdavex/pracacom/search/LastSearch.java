package pl.ixdavex.pracacom.search;

import java.util.ArrayList;

import pl.ixdavex.pracacom.joboffer.JobOffer;

/*
 * Helper class storing data about last search results.
 */
public class LastSearch {

	/**
	 * Alias for false; isSearchedFlag starts with it, so no search is recorded until code sets the
	 * flag.
	 */
	public static final boolean SEARCH_NO_INIT = false;

	public LastSearch() {
	}

	/**
	 * Shared static state: every screen reads and writes the same fields, and they hold only while
	 * the process lives.
	 */
	public static ArrayList<JobOffer> lastSearchResultOffersList = null;

	/**
	 * Stays SEARCH_NO_INIT (false) until a search sets it.
	 */
	public static boolean isSearchedFlag = SEARCH_NO_INIT;

	public static String lastSearchResultLocation;

	public static String lastSearchResultIndustry;

	public static String lastSearchResultJob;

	public static int lastSearchResultFoundOffers;

	/*
	 * After search when results are loaded top of list is at: 0
	 */
	public static int savedListTop = 0;

	/*
	 * Actual before search downloaded page number
	 */
	public static int downloadedPageNumber;

	/*
	 * Saved scroll position of the last search result list
	 */
	public static int[] lastSearchResultPos = new int[2];

	// All offers in last search
	public static int lastSearchResultAllOffers;

	/*
	 * First visible position of the last search result list
	 */
	public static int lastSearchResultFirstVisiblePosition;

	public static String lastSearchResultDepartment;

	public static boolean lastSearchResultLoadingMore;

	// job and loc used in last search

	public static String job;

	public static String location;

}
