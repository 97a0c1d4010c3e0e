/*
 * Fetches the details of one offer from the API: it puts the encoded id into a GET URL and returns
 * the raw response body, which is null when the request failed.
 */
package pl.ixdavex.pracacom.webservice.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PracujPlOfferRequest extends AbstractRequest {

	private static final String METHOD_NAME = "pracuj_offer";
	private static final String PARAM_OFFER_ID = "offerId";

	/**
	 * Asks for the details of one Pracuj.pl offer by its id.
	 */
	public String call(String offerId) {

		try {
			// Form encoding, so an id "a b" is sent as "a+b"; if encoding fails, the id goes out
			// unchanged.
			offerId = URLEncoder.encode(offerId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For id 123 this gives apiUrl() + "pracuj_offer?offerId=123".
		requestUri = apiUrl() + METHOD_NAME + "?" + PARAM_OFFER_ID + "=" + offerId;
		getRequest();
		return response;
	}
}
