/*
 * Common contract for turning a raw response string into a parsed object, whose type each
 * implementation narrows.
 */
package pl.ixdavex.pracacom.util.jsonparser;

public interface ParserInterface {
	
	public Object parseResponse(String response);
}
