/*
 * Holds one search's parameters; two entities are equal when job and location match, which
 * RecentlySearched uses to find duplicates.
 */
package pl.ixdavex.pracacom.search;

public class SearchEntity {

	public String job;
	public String location;
	public String jsonName;

	public int lastUpdate;
	public boolean isJsonDownloaded;

	public int page;
	public String industry;
	public int foundOffers;
	public String department;

	public SearchEntity(String job, String location) {
		this.job = job;
		this.location = location;
	}
	
	@Override
	public boolean equals(Object another) {
		// Fields such as page, industry or department play no part in equality.
		return (another instanceof SearchEntity) && job.equals(((SearchEntity) another).job) && location.equals(((SearchEntity) another).location);
	}
}
