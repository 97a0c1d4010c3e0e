/*
 * Parses a search response into a JobsContainer. Each element of offers becomes a JobOffer, each
 * of its duplicates becomes a DuplicateJobOffer linked back to it, and allOffers and foundOffers
 * are parsed as integers. Offers accumulate in the public jobsList, which lives as long as the
 * parser instance, so a reused parser carries earlier offers into the next container.
 */
package pl.ixdavex.pracacom.util.jsonparser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.joboffer.JobsContainer;

public class SearchResponseParser implements ParserInterface {

	private static final String TAG_OFFERS = "offers";
	private static final String TAG_JOB = "job";
	private static final String TAG_URL = "url";
	private static final String TAG_DATE = "date";
	private static final String TAG_EMPLOYER = "employer";
	private static final String TAG_LOCATION = "location";
	private static final String TAG_PROVIDER = "provider";
	private static final String TAG_DUPLICATES = "duplicates";
	private static final String TAG_ALL_OFFERS = "allOffers";
	private static final String TAG_FOUND_OFFERS = "foundOffers";

	private JSONArray offers = null;
	/**
	 * Stays null until a full parse succeeds; with null input or an exception the method returns
	 * null, or on a reused parser the container from the previous successful call.
	 */
	private JobsContainer jContainer;
	public ArrayList<JobOffer> jobsList = new ArrayList<JobOffer>();

	public SearchResponseParser() {
	}

	@Override
	public JobsContainer parseResponse(String response) {
		if (response != null) {
			try {
				JSONObject jObj = new JSONObject(response);
				offers = jObj.getJSONArray(TAG_OFFERS);

				// looping through All offers
				for (int i = 0; i < offers.length(); i++) {
					JSONObject offer = offers.getJSONObject(i);

					JobOffer jo = new JobOffer();
					jo.name = offer.getString(TAG_JOB);
					jo.date = offer.getString(TAG_DATE);
					jo.detailsUrl = offer.getString(TAG_URL);
					jo.employer = offer.getString(TAG_EMPLOYER);
					jo.location = offer.getString(TAG_LOCATION);
					jo.provider = offer.getString(TAG_PROVIDER);

					JSONArray duplicates = offer.getJSONArray(TAG_DUPLICATES);
					if (duplicates != null) {
						for (int k = 0; k < duplicates.length(); k++) {
							JSONObject duplikat = duplicates.getJSONObject(k);
							
							DuplicateJobOffer djo = new DuplicateJobOffer();
							djo.name = duplikat.getString(TAG_JOB);																					
							djo.date = duplikat.getString(TAG_DATE);
							djo.detailsUrl = duplikat.getString(TAG_URL);
							djo.employer = duplikat.getString(TAG_EMPLOYER);
							djo.location = duplikat.getString(TAG_LOCATION);
							djo.provider = duplikat.getString(TAG_PROVIDER);
							// The back-reference and flag let code holding a duplicate reach its
							// primary offer and tell the two kinds apart.
							djo.originJobOffer = jo;
							djo.isDuplicateOffer = true;
							
							jo.duplicates.add(djo);
						}
					}

					jobsList.add(jo);
				}
				// Integer.parseInt throws on text that is not a plain integer, which skips the
				// container assignment even though jobsList has already been filled.
				String allOffers = jObj.getString(TAG_ALL_OFFERS);
				String foundOffers = jObj.getString(TAG_FOUND_OFFERS);

				jContainer = new JobsContainer(jobsList, Integer.parseInt(allOffers),
						Integer.parseInt(foundOffers));

			} catch (Exception e) {
			}
		}
		return jContainer;
	}

}
