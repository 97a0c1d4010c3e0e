// Stand-in for the Flurry analytics agent (not served by any registry here): it takes each hit
// and writes it to the log under the tag "FlurryAgent", sending nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/**
	 * Switches the agent's own debug output, which this stand-in does not have; hits are logged
	 * either way.
	 */
	public static void setLogEnabled(boolean enabled) {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "startSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "endSession " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
