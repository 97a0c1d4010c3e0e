/*
 * Holds one suggestion: the text to insert and its hit count.
 */
package pl.ixdavex.pracacom.ui.autocomplete;

public class AutocompleteObject {
	public String value;
	public String hits;

	public AutocompleteObject(String value, String hits) {
		this.value = value;
		this.hits = hits;
	}

	public String getValue() {
		return value;
	}
}
