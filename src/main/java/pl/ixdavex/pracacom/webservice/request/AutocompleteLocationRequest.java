/*
 * Builds the location-autocomplete URL with the location URL-encoded as UTF-8, so for example a
 * space becomes "+". It then performs the GET and returns the base class's response field.
 */
package pl.ixdavex.pracacom.webservice.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AutocompleteLocationRequest extends AbstractRequest {

	private static final String METHOD_NAME = "autocomplete_location";
	private static final String PARAM_LOCATION = "location";

	public String call(String location) {

		try {
			location = URLEncoder.encode(location, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestUri = apiUrl() + METHOD_NAME + "?" + PARAM_LOCATION + "=" + location;
		getRequest();
		return response;
	}
}
