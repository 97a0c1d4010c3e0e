// Stand-in for Google Analytics v3 (not served by any registry here): describes an exception for
// an exception hit.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	public String getDescription(String threadName, Throwable t) {
		// Omits the throw site, unlike the real parser.
		return t.getClass().getSimpleName() + " (@" + threadName + ")";
	}
}
