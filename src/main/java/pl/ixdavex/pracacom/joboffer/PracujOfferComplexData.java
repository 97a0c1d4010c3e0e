/*
 * Pairs a numeric id with a name, defaulting to 0 and "".
 */
package pl.ixdavex.pracacom.joboffer;

public class PracujOfferComplexData {
	public PracujOfferComplexData() {
		this.id = 0;
		this.name = "";
	}

	public int id;
	public String name;
}
