/*
 * Keeps the five most recent job and location search pairs in private shared preferences as a
 * single JSON string shaped like {"searches":[{"job":...,"location":...}]}. addRecent reads the
 * stored list through getRecent, edits it and writes the whole list back, so both methods work on
 * that one preference value. Both are synchronized on the instance, and the lock is re-entrant, so
 * addRecent can call getRecent.
 */
package pl.ixdavex.pracacom.search;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.ixdavex.pracacom.util.Logger;

public class RecentlySearched {
	private final static String SHARED_PREF_NAME = "PracaComAgregator";
	public final static String RECENT_SEARCHES_PREF = "RecentSearches";
	private final static int NUMBER_OF_RECENT_SEARCHES = 5;

	private final static String ARRAY_NAME_TAG = "searches";
	private final static String JOB_TAG = "job";
	private final static String LOCATION_TAG = "location";

	Context context;

	public RecentlySearched(Context context) {
		this.context = context;
	}

	/**
	 * Adds record to recenlty searched and saves whole list in preferences by
	 * encoding it with JSONObject
	 */
	public synchronized void addRecent(SearchEntity entity) {
		// Duplicates are found with SearchEntity.equals, which compares only job and location; a
		// repeated search moves to the front instead of appearing twice, e.g. [A,B,C] plus B gives
		// [B,A,C].
		ArrayList<SearchEntity> recent = getRecent();
		if (recent.contains(entity))
			recent.remove(entity);
		recent.add(0, entity);

		// Trims the list to the cap, e.g. [A,B,C,D,E] plus a new F gives [F,A,B,C,D], dropping the
		// oldest.
		if (recent.size() > NUMBER_OF_RECENT_SEARCHES)
			recent.subList(NUMBER_OF_RECENT_SEARCHES, recent.size()).clear();

		try {
			JSONArray ja = new JSONArray();
			// Only job and location are written, so any other SearchEntity field comes back unset
			// from getRecent.
			for (SearchEntity se : recent) {
				JSONObject jo = new JSONObject();
				jo.put(JOB_TAG, se.job);
				jo.put(LOCATION_TAG, se.location);
				ja.put(jo);
			}

			JSONObject jo = new JSONObject();
			jo.put(ARRAY_NAME_TAG, ja);
			Logger.getInstance().Log(this.getClass().getSimpleName(), "" + jo.toString());

			SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(RECENT_SEARCHES_PREF, jo.toString());
			// commit writes synchronously before returning.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns recently searched by decoding JSONObject String from preferences
	 */
	public synchronized ArrayList<SearchEntity> getRecent() {
		ArrayList<SearchEntity> result = new ArrayList<SearchEntity>();

		SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		String recentString = pref.getString(RECENT_SEARCHES_PREF, null);

		if (recentString != null) {
			// A malformed value stops parsing at the bad entry, and entries already added are
			// still returned; an absent preference gives an empty list.
			try {
				JSONObject jo = new JSONObject(recentString);
				JSONArray ja = jo.getJSONArray(ARRAY_NAME_TAG);
				for (int i = 0; i < ja.length(); i++) {

					String job = ja.getJSONObject(i).getString(JOB_TAG);
					String location = ja.getJSONObject(i).getString(LOCATION_TAG);
					result.add(new SearchEntity(job, location));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
