// Stand-in for Google Analytics v3 (not served by any registry here): it takes each hit, adds the
// fields set on the tracker and writes it to the log under the tag "GAV3", sending nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	static final String TAG = "GAV3";

	private final Map<String, String> fields = new HashMap<String, String>();

	public synchronized void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.i(TAG, "hit " + hit);
	}
}
