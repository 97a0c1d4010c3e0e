/*
 * Builds a reverse-geocoding URL from the maps base URL and a coordinate pair, runs the GET and
 * returns the response.
 */
package pl.ixdavex.pracacom.webservice.request;

import pl.ixdavex.pracacom.util.Logger;

public class MapsGoogleapisLocationRequest extends AbstractRequest {

	// http://maps.googleapis.com/maps/api/geocode/json?latlng=52.09,22.1&sensor=true&language=PL

	private static final String URL_PREFIX = "/maps/api/geocode/json?latlng=";
	private static final String URL_POSTFIX = "&sensor=true&language=PL";

	public String call(double latitude, double longitude) {

		// Coordinates are appended through Double.toString, e.g. 50.06 and 19.94 give
		// "latlng=50.06,19.94".
		requestUri = mapsUrl() + URL_PREFIX + latitude + "," + longitude + URL_POSTFIX;
		getRequest();
		Logger.getInstance().Log(MapsGoogleapisLocationRequest.class.getSimpleName(), requestUri);
		return response;
	}
}
