// Stand-in for Google Analytics v3 (not served by any registry here): builds a hit as a map of
// fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set(Fields.HIT_TYPE, "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set(Fields.HIT_TYPE, "event").set(Fields.EVENT_CATEGORY, category)
				.set(Fields.EVENT_ACTION, action).set(Fields.EVENT_LABEL, label)
				.set(Fields.EVENT_VALUE, value == null ? null : Long.toString(value));
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set(Fields.HIT_TYPE, "exception").set(Fields.EX_DESCRIPTION, description)
				.set(Fields.EX_FATAL, fatal != null && fatal ? "1" : "0");
	}

	public MapBuilder set(String paramName, String paramValue) {
		if (paramValue != null) {
			map.put(paramName, paramValue);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
