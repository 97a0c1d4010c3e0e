/*
 * Pulls the town name out of a geocoding JSON response, looking in results[0].address_components
 * for the component whose first type is locality.
 */
package pl.ixdavex.pracacom.util.jsonparser;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationParser implements ParserInterface {

	private static final String TAG_RESULTS = "results";
	private static final String TAG_ADDRESS_COMPONENTS = "address_components";
	private static final String TAG_TYPES = "types";
	private static final String TAG_LONG_NAME = "long_name";
	private static final String TAG_SHORT_NAME = "short_name";
	private static final String VALUE_LOCALITY = "locality";

	@Override
	public String parseResponse(String response) {
		String result = null;
		if (response != null) {
			try {
				JSONObject object = new JSONObject(response);
	            JSONArray array = object.getJSONArray(TAG_RESULTS);
	            JSONObject firstResult = (JSONObject) array.get(0);
	            JSONArray jComponents = firstResult.getJSONArray(TAG_ADDRESS_COMPONENTS);

				// All components are scanned without breaking, so if several list locality first,
				// the last one wins; with none, or on any parse error, null is returned.
				for (int i = 0; i < jComponents.length(); i++) {					
					JSONObject jComp = (JSONObject) jComponents.get(i);
					if (jComp.getJSONArray(TAG_TYPES).get(0).equals(VALUE_LOCALITY)) {
						result = jComp.getString(TAG_LONG_NAME);
						// getString throws for a missing key rather than returning null, so this
						// fallback is reached only for an empty long_name.
						if (result == null  ||  result.equals("")) {
							result = jComp.getString(TAG_SHORT_NAME); //  gdy long name jest nieokreślony - zapas
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
