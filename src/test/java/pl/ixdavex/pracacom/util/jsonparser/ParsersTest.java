/*
 * Checks four JSON parsers by handing each a hand-built answer and asserting on the objects it
 * returns, under the Robolectric runner. The test JSON is written with single quotes and turned
 * into real JSON by json(). The helpers offer() and geocode() build the repeated parts, so each
 * test spells out only what differs. Each parser's failure case is checked next to its success
 * case: a search answer missing a key gives null, a pracuj offer lacking a nested object or
 * holding only an error code comes back with offerInfoParsed false, and a geocode answer without a
 * locality gives null.
 */
package pl.ixdavex.pracacom.util.jsonparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.joboffer.JobsContainer;
import pl.ixdavex.pracacom.joboffer.PracujOfferDetails;
import pl.ixdavex.pracacom.ui.autocomplete.AutocompleteObject;

/**
 * The JSON parsers: what they read, and what they give on missing keys or error answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * A complete pracuj offer carrying every key the parser is expected to read; the second test
	 * removes the country object from it to show that one missing nested object marks the whole
	 * offer unparsed.
	 */
	private static final String PRACUJ_OFFER = "{'jobTitle':'Kierowca','searchOfferLogoFile':'logo.png','isActive':false,"
			+ "'appearDate':'a','lastPublicate':'l','startDate':'s','expirationDate':'2014-06-01T00:00',"
			+ "'lastPublishExecutionDate':'x','offerId':'3201001','keywords':'k','offerURLName':'kierowca-krakow',"
			+ "'city':'Kraków','commonOfferData':{'requirements':'Prawo jazdy C','companyDescription':'cd',"
			+ "'jobTitleDescription':'jd','jobTitleHtml':'jh','experience':'e','opportunities':'o','notes':'n','clause':'c'},"
			+ "'company':{'id':7,'name':'Trans Sp. z o.o.'},"
			+ "'employmentTypes':[{'id':1,'name':'Umowa o pracę'},{'id':2,'name':'Umowa zlecenie'}],"
			+ "'region':{'id':6,'name':'małopolskie'},'country':{'id':1,'name':'Polska'}}";

	@Test
	public void searchResponseReadsOffersAndDuplicatesOrGivesNull() {
		// Only the first offer gets a duplicate, itself built by offer() with no extra keys; the
		// second gets an empty array, so both a filled and an empty duplicates list are covered.
		String dup = ",'duplicates':[" + offer("u1d", "") + "]";
		JobsContainer c = new SearchResponseParser().parseResponse(json("{'offers':[" + offer("u1", dup) + ","
				+ offer("u2", ",'duplicates':[]") + "],'allOffers':'120','foundOffers':'2'}"));
		// The counts arrive as JSON strings ('120', '2') and are expected back as ints.
		assertEquals(120, c.allOffers);
		assertEquals(2, c.foundOffers);
		assertEquals(2, c.jobs.size());
		JobOffer first = c.jobs.get(0);
		assertEquals("u1", first.detailsUrl);
		assertEquals("Job u1", first.name);
		assertEquals("Firma", first.employer);
		assertEquals("Kraków", first.location);
		assertEquals("2014-05-10T12:00", first.date);
		assertEquals("pracuj.pl", first.provider);
		DuplicateJobOffer d = first.duplicates.get(0);
		assertEquals("u1d", d.detailsUrl);
		// The duplicate must point back to the very same JobOffer object, not an equal copy, hence
		// assertSame.
		assertSame(first, d.originJobOffer);
		assertTrue(d.isDuplicateOffer);
		assertTrue(c.jobs.get(1).duplicates.isEmpty());

		// an offer without "duplicates" spoils the whole answer
		assertNull(new SearchResponseParser().parseResponse(json("{'offers':[" + offer("u1", "")
				+ "],'allOffers':'1','foundOffers':'1'}")));
		// A null body is expected to give null rather than throw.
		assertNull(new SearchResponseParser().parseResponse(null));
	}

	@Test
	public void pracujOfferParsedOnlyWhenComplete() {
		PracujOfferDetails o = new PracujOfferParser().parseResponse(json(PRACUJ_OFFER));
		assertTrue(o.offerInfoParsed);
		assertEquals("Kierowca", o.jobTitle);
		assertFalse(o.isActive);
		assertEquals("2014-06-01T00:00", o.expirationDate);
		assertEquals("3201001", o.offerId);
		assertEquals("kierowca-krakow", o.offerUrlName);
		assertEquals("Prawo jazdy C", o.requirements);
		assertEquals(7, o.company.id);
		assertEquals("Trans Sp. z o.o.", o.company.name);
		assertEquals(2, o.employmentTypes.size());
		assertEquals("Umowa zlecenie", o.employmentTypes.get(1).name);
		// getLocation() is expected to join the city, the region name and the country name with ",
		// ".
		assertEquals("Kraków, małopolskie, Polska", o.getLocation());

		String noCountry = PRACUJ_OFFER.replace(",'country':{'id':1,'name':'Polska'}", "");
		assertFalse(new PracujOfferParser().parseResponse(json(noCountry)).offerInfoParsed);
		// This body is already real JSON, so it skips json(); the parser still returns an object,
		// so callers must check offerInfoParsed rather than null.
		assertFalse(new PracujOfferParser().parseResponse("{\"errorCode\":\"OfferDoesNotExists\"}").offerInfoParsed);
	}

	@Test
	public void locationTakesLocalityLongThenShortName() {
		// The street_number component comes first and must be skipped; the component typed
		// locality is picked and its long_name used.
		assertEquals("Kraków", new LocationParser().parseResponse(geocode("{'long_name':'12','short_name':'12',"
				+ "'types':['street_number']},{'long_name':'Kraków','short_name':'KR','types':['locality','political']}")));
		// An empty long_name falls back to short_name, giving "KR".
		assertEquals("KR", new LocationParser().parseResponse(geocode(
				"{'long_name':'','short_name':'KR','types':['locality']}")));
		// No component is typed locality, so no city is found.
		assertNull(new LocationParser().parseResponse(geocode(
				"{'long_name':'Polska','short_name':'PL','types':['country']}")));
		assertNull(new LocationParser().parseResponse("{\"results\":[]}"));
	}

	@Test
	public void autocompleteReadsValueAndHits() {
		// hits stays a string ("12"), not a number.
		ArrayList<AutocompleteObject> r = new AutocompleteParser().parseResponse(
				json("[{'value':'Kierowca','hits':'12'},{'value':'Kierownik','hits':'3'}]"));
		assertEquals(2, r.size());
		assertEquals("Kierowca", r.get(0).value);
		assertEquals("12", r.get(0).hits);
		assertEquals("Kierownik", r.get(1).value);
	}

	/**
	 * Builds one search offer with the six fields the parser reads; extra is pasted in before the
	 * closing brace, so it must start with a comma or be empty. For example, offer("u1", "") gives
	 * job "Job u1" and url "u1".
	 */
	private static String offer(String url, String extra) {
		return "{'job':'Job " + url + "','url':'" + url + "','date':'2014-05-10T12:00','employer':'Firma',"
				+ "'location':'Kraków','provider':'pracuj.pl'" + extra + "}";
	}

	/**
	 * Wraps the components into results[0].address_components, the path the location parser reads.
	 */
	private static String geocode(String components) {
		return json("{'results':[{'address_components':[" + components + "]}]}");
	}

	// JSON written with single quotes for readability
	private static String json(String s) {
		// Every single quote becomes a double quote, so test values cannot contain an apostrophe.
		return s.replace('\'', '"');
	}
}
