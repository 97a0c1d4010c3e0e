package pl.ixdavex.pracacom.webservice.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.ixdavex.pracacom.util.Logger;

/**
 * Base for web service requests: subclasses set requestUri, getRequest leaves the answer in
 * response.
 */
public abstract class AbstractRequest {

	/**
	 * Settings (system properties) that point the requests at another server.
	 */
	public static final String API_URL_PROPERTY = "pracacom.api.url";
	public static final String MAPS_URL_PROPERTY = "pracacom.maps.url";

	private static final int TIMEOUT = 15000;

	protected String requestUri;

	protected String response;

	protected static String apiUrl() {
		return System.getProperty(API_URL_PROPERTY, "http://203.0.113.10:8080/PracaComApiTranslate/");
	}

	protected static String mapsUrl() {
		return System.getProperty(MAPS_URL_PROPERTY, "http://maps.googleapis.com");
	}

	/**
	 * HTTP GET of requestUri; response holds the body read as UTF-8, or null when the request
	 * failed.
	 */
	protected void getRequest() {
		// Cleared first, so a failed call never leaves the previous answer in place.
		response = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(requestUri).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			// The 15 s limit applies to connecting and to each read separately.
			connection.setReadTimeout(TIMEOUT);
			// An error status (400 and up) throws IOException here, which leaves response null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// Decoded only after every byte is read, so a multibyte character split across two
			// buffers stays whole.
			response = body.toString("UTF-8");
		} catch (IOException e) {
			Logger.getInstance().Log(AbstractRequest.class.getSimpleName(), "request failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
