/*
 * Reports screens, UI interactions, exceptions and session boundaries to two analytics back ends,
 * Google Analytics through EasyTracker and Flurry. Every method is static and keeps no state of
 * its own. The helpers for buttons, text fields, list items and check boxes all pass a fixed
 * action string to sendEvent, which sends the same data to both services. sendException goes only
 * to Google Analytics, while startSession and stopSession open and close a session in both
 * services together.
 */
package pl.ixdavex.pracacom.util.tracker;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

	private static final String FLURRY_TRACK_ID = "YOUR_FLURRY_API_KEY";

	public static void sendCurrentScreen(Context context, String screenName) {
		Tracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, screenName).build());
		// The screen name travels only in this hit's map; the tracker-level screen name is set to
		// null afterwards.
		easyTracker.set(Fields.SCREEN_NAME, null);

		// Flurry's own log output is switched off before each Flurry call in this class.
		FlurryAgent.setLogEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Screen Name", screenName);
		FlurryAgent.logEvent("Screen Hits", params);
	}

	public static void sendEvent(Context context, String category, String action, String label, Long value) {
		Tracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());

		FlurryAgent.setLogEnabled(false);

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("action", action);
		eventParams.put("label", label);
		// Flurry parameters are strings, so a null value is left out of the map, while Google
		// Analytics above receives the null as is.
		if (value != null) {
			eventParams.put("value", Long.toString(value));
		}

		FlurryAgent.logEvent(category, eventParams);
	}

	public static void sendException(Context context, Exception exception) {
		EasyTracker easyTracker = EasyTracker.getInstance(context);
		// Sends a non-fatal hit (false) whose description the parser builds from the current
		// thread name and the exception; the parser gets no extra package list.
		easyTracker.send(MapBuilder
				.createException(
						new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), exception),
						false).build());
	}

	public static void startSession(Activity activity) {
		FlurryAgent.setLogEnabled(false);
		// Flurry is started before EasyTracker, and stopSession ends them in the same order.
		FlurryAgent.onStartSession(activity, FLURRY_TRACK_ID);
		EasyTracker.getInstance(activity).activityStart(activity);
	}

	public static void stopSession(Activity activity) {
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.onEndSession(activity);
		EasyTracker.getInstance(activity).activityStop(activity);
	}

	public static void sendButtonPressed(Context context, String category, String buttonName) {
		sendEvent(context, category, "button_pressed", buttonName, null);
	}

	public static void sendEditTextUsed(Context context, String category, String etName) {
		sendEvent(context, category, "edit_text_used", etName, null);
	}

	public static void sendListItemPressed(Context context, String category, String listName, long itemPosition) {
		// The position is folded into the label, e.g. list "offers" at position 3 gives label
		// "offers_3".
		sendEvent(context, category, "list_item_press", listName + "_" + itemPosition, null);
	}

	public static void sendCheckBox(Context context, String category, String checkBoxName, long checkboxState) {
		// Shares the action with sendCheckBoxClicked and differs only by the value: the state,
		// e.g. 1, goes to Google Analytics as the value and to Flurry as "value"="1".
		sendEvent(context, category, "check_box", checkBoxName, checkboxState);
	}

	public static void sendCheckBoxClicked(Context context, String category, String checkBoxName) {
		sendEvent(context, category, "check_box", checkBoxName, null);
	}
}
