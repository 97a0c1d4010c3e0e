/*
 * Maps one offer-details JSON response onto a PracujOfferDetails. It reads top-level strings and
 * flags, the description texts in commonOfferData, id/name pairs for company, region and country,
 * and an array of employment types. Keys are read in a fixed order, and a missing key or wrong
 * type throws; the exception is caught, so fields read before it stay set and offerInfoParsed
 * stays false. prepareOfferDescr then runs in every case, including on null input.
 */
package pl.ixdavex.pracacom.util.jsonparser;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.ixdavex.pracacom.joboffer.PracujOfferComplexData;
import pl.ixdavex.pracacom.joboffer.PracujOfferDetails;

public class PracujOfferParser implements ParserInterface {

	/**
	 * Key names in the offer JSON; the description keys are looked up inside the nested
	 * commonOfferData object, not at the top level.
	 */
	private static final String TAG_JOB_TITLE = "jobTitle";
	private static final String TAG_SEARCH_OFFER_LOGO_FILE = "searchOfferLogoFile";
	private static final String TAG_IS_ACTIVE = "isActive";
	private static final String TAG_APPEAR_DATE = "appearDate";
	private static final String TAG_LAST_PUBLICATE = "lastPublicate";
	private static final String TAG_START_DATE = "startDate";
	private static final String TAG_EXPIRATION_DATE = "expirationDate";
	private static final String TAG_LAST_PUBLISH_EXECUTION_DATE = "lastPublishExecutionDate";
	private static final String TAG_OFFER_ID = "offerId";
	private static final String TAG_ID = "id";
	private static final String TAG_JOB_TITLE_HTML = "jobTitleHtml";
	private static final String TAG_OFFER_URL_NAME = "offerURLName";
	private static final String TAG_COMMON_OFFER_DATA = "commonOfferData";
	private static final String TAG_KEY_WORDS = "keywords";
	private static final String TAG_COMPANY = "company";
	private static final String TAG_COMPANY_DESCRIPTION = "companyDescription";
	private static final String TAG_NAME = "name";
	private static final String TAG_JOB_TITLE_DESCRIPTION = "jobTitleDescription";
	private static final String TAG_REQUIREMENTS = "requirements";
	private static final String TAG_EXPERIENCE = "experience";
	private static final String TAG_OPPORTUNITIES = "opportunities";
	private static final String TAG_NOTES = "notes";
	private static final String TAG_LOCALIZATIONS = "localizations";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_CITY = "city";
	private static final String TAG_COUNTRY = "country";
	private static final String TAG_REGION = "region";
	private static final String TAG_EMPLOYMENT_TYPES = "employmentTypes";
	private static final String TAG_CLAUSE = "clause";
	
	private static final String TAG_ERROR_CODE = "errorCode";
	private static final String ERROR_OFFER_NOT_EXIST = "OfferDoesNotExists";
	private static final String ERROR_OFFER_NOT_EXIST_MESSAGE = "Przykro nam, oferta pracy której szukałeś jest już niedostępna.";
	private static final String ERROR_UNKNOWN = "Nieznany błąd, nie można pobrać oferty";

	public PracujOfferParser() {
	}

	@Override
	public PracujOfferDetails parseResponse(String response) {
		// Created before parsing, so the method returns an object rather than null even when
		// response is null or parsing fails part-way.
		PracujOfferDetails offer = new PracujOfferDetails();

		if (response != null) {
			try {
				JSONObject jObj = new JSONObject(response);

				offer.jobTitle = jObj.getString(TAG_JOB_TITLE);
				offer.searchOfferLogoFile = jObj.getString(TAG_SEARCH_OFFER_LOGO_FILE);
				// getBoolean also accepts the strings true and false; any other value throws and
				// stops parsing here.
				offer.isActive = jObj.getBoolean(TAG_IS_ACTIVE);
				offer.appearDate = jObj.getString(TAG_APPEAR_DATE);
				offer.lastPublicate = jObj.getString(TAG_LAST_PUBLICATE);
				offer.startDate = jObj.getString(TAG_START_DATE);
				offer.expirationDate = jObj.getString(TAG_EXPIRATION_DATE);
				offer.lastPublishExecutionDate = jObj.getString(TAG_LAST_PUBLISH_EXECUTION_DATE);
				offer.offerId = jObj.getString(TAG_OFFER_ID);
				offer.keyWords = jObj.getString(TAG_KEY_WORDS);
				offer.offerUrlName = jObj.getString(TAG_OFFER_URL_NAME);
				
				offer.city = jObj.getString(TAG_CITY);
				
				// jMoreData is reused for each nested object in turn, so the order of these blocks
				// only decides how far parsing gets before an error.
				JSONObject jMoreData = jObj.getJSONObject(TAG_COMMON_OFFER_DATA);
				offer.requirements = jMoreData.getString(TAG_REQUIREMENTS);
				offer.companyDescription = jMoreData.getString(TAG_COMPANY_DESCRIPTION);
				offer.jobTitleDescription = jMoreData.getString(TAG_JOB_TITLE_DESCRIPTION);
				offer.jobTitleHtml = jMoreData.getString(TAG_JOB_TITLE_HTML);
				offer.experience = jMoreData.getString(TAG_EXPERIENCE);
				offer.opportunities = jMoreData.getString(TAG_OPPORTUNITIES);
				offer.notes = jMoreData.getString(TAG_NOTES);
				offer.clause = jMoreData.getString(TAG_CLAUSE);
				
				jMoreData = jObj.getJSONObject(TAG_COMPANY);
				// offer.company, region and country must already be non-null objects on a new
				// PracujOfferDetails, because only their fields are assigned here.
				offer.company.id = jMoreData.getInt(TAG_ID);
				offer.company.name = jMoreData.getString(TAG_NAME);

				JSONArray jMoreDataArray = jObj.getJSONArray(TAG_EMPLOYMENT_TYPES);
				// Each element becomes a new PracujOfferComplexData appended to employmentTypes;
				// an empty array adds none, and a non-object element throws ClassCastException,
				// which is caught like the JSON errors.
				for (int i = 0; i < jMoreDataArray.length(); i++) {
					jMoreData = (JSONObject) jMoreDataArray.get(i);
					PracujOfferComplexData employmentType = new PracujOfferComplexData();
					employmentType.id = jMoreData.getInt(TAG_ID);
					employmentType.name = jMoreData.getString(TAG_NAME);
					offer.employmentTypes.add(employmentType);
				}
				
				jMoreData = jObj.getJSONObject(TAG_REGION);
				offer.region.id = jMoreData.getInt(TAG_ID);
				offer.region.name = jMoreData.getString(TAG_NAME);
				
				jMoreData = jObj.getJSONObject(TAG_COUNTRY);
				offer.country.id = jMoreData.getInt(TAG_ID);
				offer.country.name = jMoreData.getString(TAG_NAME);

				// Reached only after every read has succeeded, so callers can tell a complete
				// parse from a partial one.
				offer.offerInfoParsed = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Outside the try, so it also works on partial objects whose unread fields keep their
		// defaults.
		offer.prepareOfferDescr();
		return offer;
	}

}
