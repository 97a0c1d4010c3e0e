/*
 * Checks the request classes against the shared ApiServer from Host.start(): the URL each one
 * builds, that the call reaches the server, and that a failing server gives null.
 */
package pl.ixdavex.pracacom.webservice.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import pl.ixdavex.pracacom.Host;

/**
 * Request URLs, the server settings they go to, and a failing server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	private ApiServer server;

	@Before
	public void setUp() {
		server = Host.start();
	}

	@Test
	public void searchUrlUsesDefaultsEncodingAndApiSetting() {
		SearchRequest request = new SearchRequest();
		// The server is shared and counts every request, so the test compares with the count taken
		// before the call instead of expecting 1.
		int before = server.requests("searchoffers");
		request.call("Kierowca C+E", "Łódź", 10, 0, null, null);
		// A space becomes "+", "+" becomes %2B and Łódź becomes its UTF-8 percent bytes; the URL
		// carries pageNumber=1, pageSize=50 and empty department and industry.
		assertEquals(System.getProperty(AbstractRequest.API_URL_PROPERTY)
				+ "searchoffers?job=Kierowca+C%2BE&location=%C5%81%C3%B3d%C5%BA"
				+ "&pageNumber=1&pageSize=50&department=&industry=", request.requestUri);
		assertEquals(before + 1, server.requests("searchoffers"));
	}

	@Test
	public void getRequestGivesNullWhenServerFailsElseBody() {
		server.setDown(true);
		try {
			assertNull(new SearchRequest().call("Kierowca", "", 50, 1, null, null));
		} finally {
			server.setDown(false);
		}
		String body = new SearchRequest().call("Kierowca", "", 50, 1, null, null);
		// The body is passed as the assert message, so a failure shows what came back.
		assertTrue(body, body.contains("\"offers\""));
	}

	@Test
	public void mapsRequestGoesToMapsSetting() {
		MapsGoogleapisLocationRequest request = new MapsGoogleapisLocationRequest();
		int before = server.requests("/maps/api/geocode/json");
		request.call(50.06, 19.94);
		assertEquals(System.getProperty(AbstractRequest.MAPS_URL_PROPERTY)
				+ "/maps/api/geocode/json?latlng=50.06,19.94&sensor=true&language=PL", request.requestUri);
		assertEquals(before + 1, server.requests("/maps/api/geocode/json"));
	}
}
