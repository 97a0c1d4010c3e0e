// Stand-in for the app's API server and the maps reverse-geocoding web service, used by the tests
// and the start command; not part of the app. Answers are computed from the request and offers.json.
package apistub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	private static final String API = "/PracaComApiTranslate/";
	private static final String GEOCODE = "/maps/api/geocode/json";
	private static final String[] OFFER_FIELDS = { "job", "url", "date", "employer", "location", "provider" };

	private static ApiServer running;

	private final HttpServer server;
	private final JSONArray offers;
	private final JSONArray cities;
	/** pracuj.pl offer id (the url's text after the last comma) -> that offer's details */
	private final Map<String, JSONObject> pracujDetails = new HashMap<>();
	private final Map<String, Integer> counts = new ConcurrentHashMap<>();
	private volatile boolean down;

	/** Starts the server on first call (later calls return it) and points the app at it. */
	public static synchronized ApiServer start() {
		if (running == null) {
			try {
				running = new ApiServer();
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("API stub could not start", e);
			}
		}
		int port = running.port();
		System.setProperty("pracacom.api.url", "http://127.0.0.1:" + port + API);
		System.setProperty("pracacom.maps.url", "http://127.0.0.1:" + port);
		return running;
	}

	private ApiServer() throws IOException, JSONException {
		JSONObject data;
		try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/offers.json")) {
			if (in == null) {
				throw new IOException("/apistub/offers.json not on the classpath");
			}
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		offers = data.getJSONArray("offers");
		cities = data.getJSONArray("cities");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.getJSONObject(i);
			String url = o.getString("url");
			if ("pracuj.pl".equals(o.getString("provider")) && o.has("details")) {
				pracujDetails.put(url.substring(url.lastIndexOf(',') + 1), o.getJSONObject("details"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** How many requests reached the path: "searchoffers" (under the API) or a full path like GEOCODE. */
	public int requests(String path) {
		return counts.getOrDefault(path.startsWith("/") ? path : API + path, 0);
	}

	/** While down, every endpoint answers HTTP 500 with an empty body. */
	public void setDown(boolean down) {
		this.down = down;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		counts.merge(path, 1, Integer::sum);
		int status = 200;
		String body = "";
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (down) {
				status = 500;
			} else if (!"GET".equals(ex.getRequestMethod())) {
				status = 404;
			} else if (path.equals(API + "searchoffers")) {
				body = search(q).toString();
			} else if (path.equals(API + "autocomplete_job")) {
				body = autocomplete("job", q.get("job")).toString();
			} else if (path.equals(API + "autocomplete_location")) {
				body = autocomplete("location", q.get("location")).toString();
			} else if (path.equals(API + "pracuj_offer")) {
				JSONObject details = pracujDetails.get(q.getOrDefault("offerId", "").trim());
				body = details != null ? details.toString() : new JSONObject().put("errorCode", "OfferDoesNotExists").toString();
			} else if (path.equals(GEOCODE)) {
				body = geocode(q.get("latlng")).toString();
			} else {
				status = 404;
			}
		} catch (Exception e) {
			status = 500;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static boolean contains(String text, String part) {
		return part == null || text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	private static int number(String s, int fallback) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : fallback;
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private JSONObject search(Map<String, String> q) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.getJSONObject(i);
			if (contains(o.getString("job"), q.get("job")) && contains(o.getString("location"), q.get("location"))) {
				found.add(o);
			}
		}
		int pageSize = number(q.get("pageSize"), 50);
		long from = (long) (number(q.get("pageNumber"), 1) - 1) * pageSize;
		JSONArray page = new JSONArray();
		for (long i = from; i < Math.min(found.size(), from + pageSize); i++) {
			JSONObject o = found.get((int) i);
			JSONObject answer = new JSONObject(o, OFFER_FIELDS);
			JSONArray duplicates = new JSONArray();
			JSONArray held = o.optJSONArray("duplicates");
			for (int k = 0; held != null && k < held.length(); k++) {
				duplicates.put(new JSONObject(held.getJSONObject(k), OFFER_FIELDS));
			}
			page.put(answer.put("duplicates", duplicates));
		}
		return new JSONObject().put("offers", page)
				.put("allOffers", String.valueOf(offers.length()))
				.put("foundOffers", String.valueOf(found.size()));
	}

	/** Distinct values of the field containing the text, with their offer counts, most hits first. */
	private JSONArray autocomplete(String field, String text) throws JSONException {
		Map<String, Integer> hits = new LinkedHashMap<>();
		for (int i = 0; i < offers.length(); i++) {
			String value = offers.getJSONObject(i).getString(field);
			if (contains(value, text)) {
				hits.merge(value, 1, Integer::sum);
			}
		}
		List<Map.Entry<String, Integer>> sorted = new ArrayList<>(hits.entrySet());
		sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
		JSONArray answer = new JSONArray();
		for (Map.Entry<String, Integer> e : sorted) {
			answer.put(new JSONObject().put("value", e.getKey()).put("hits", String.valueOf(e.getValue())));
		}
		return answer;
	}

	/** The nearest city of the data file, in the shape of Google's reverse-geocoding answer. */
	private JSONObject geocode(String latlng) throws JSONException {
		JSONArray results = new JSONArray();
		String[] parts = latlng == null ? new String[0] : latlng.split(",");
		double lat = Double.NaN;
		double lng = Double.NaN;
		if (parts.length == 2) {
			try {
				lat = Double.parseDouble(parts[0].trim());
				lng = Double.parseDouble(parts[1].trim());
			} catch (NumberFormatException e) {
				// stays NaN: malformed
			}
		}
		if (Double.isFinite(lat) && Double.isFinite(lng) && cities.length() > 0) {
			JSONObject nearest = null;
			double best = Double.MAX_VALUE;
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				double d = Math.pow(c.getDouble("lat") - lat, 2) + Math.pow(c.getDouble("lng") - lng, 2);
				if (d < best) {
					best = d;
					nearest = c;
				}
			}
			String name = nearest.getString("name");
			JSONObject component = new JSONObject().put("long_name", name).put("short_name", name)
					.put("types", new JSONArray().put("locality").put("political"));
			// Google's reverse geocoding gives several results, each with many address components
			// such as the street, district and country. This stub gives at most one result,
			// holding a single locality component: the city from the data file with the smallest
			// squared difference in degrees.
			results.put(new JSONObject().put("address_components", new JSONArray().put(component)));
		}
		// Google's answer also carries a status field, such as "OK" or "ZERO_RESULTS", which this
		// stub leaves out. A missing or malformed latlng here gives an empty results list rather
		// than an error status.
		return new JSONObject().put("results", results);
	}
}
