/*
 * Parses a JSON array of suggestion objects into AutocompleteObject items built from each
 * element's value and hits strings.
 */
package pl.ixdavex.pracacom.util.jsonparser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.ixdavex.pracacom.ui.autocomplete.AutocompleteObject;

public class AutocompleteParser implements ParserInterface {

	private static final String TAG_VALUE = "value";
	private static final String TAG_HITS = "hits";

	/**
	 * Held per instance, so a second parseResponse call on the same parser appends to the results
	 * of the first.
	 */
	ArrayList<AutocompleteObject> autocompleteResult = new ArrayList<AutocompleteObject>();

	@Override
	public ArrayList<AutocompleteObject> parseResponse(String response) {
		if (response != null) {
			try {
				JSONArray jArray = new JSONArray(response);

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject prop = jArray.getJSONObject(i);
					
					AutocompleteObject ao = new AutocompleteObject(prop.getString(TAG_VALUE), 
							prop.getString(TAG_HITS));
					
					autocompleteResult.add(ao);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return autocompleteResult;
	}

}
