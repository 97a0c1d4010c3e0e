/*
 * Robolectric tests for favourites in the database, offer dates and ordering, the currently
 * displayed offer, and the favourites mail text. Before each test Host.start resets the shared
 * database helper and broadcast manager, so no favourites carry over from another test. offer()
 * builds an origin offer with fixed date, employer and provider, and dup() builds a duplicate that
 * is linked both ways to its origin.
 */
package pl.ixdavex.pracacom.joboffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.ixdavex.pracacom.Host;
import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.db.DBOperationsFavourite;
import pl.ixdavex.pracacom.util.Formatter;

/**
 * Favourites in the database, offer dates and order, the current offer and the mail text.
 */
@RunWith(RobolectricTestRunner.class)
public class JobOfferRulesTest {

	private Application app;

	@Before
	public void setUp() {
		Host.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void favouritesStoreMarkListAndDeleteGroups() {
		DBOperationsFavourite db = new DBOperationsFavourite(app);
		JobOffer a = offer("http://a", "A", "Kraków");
		dup(a, "http://a1");
		dup(a, "http://a2");
		JobOffer b = offer("http://b", "B", "Gdańsk");
		dup(b, "http://b1");
		db.addFavouriteToDb(a);
		db.addFavouriteToDb(b);
		// Five rows are two origins plus three duplicates, so the count includes duplicates.
		assertEquals(5, db.itemsInFavTable());

		// marked by url, whether stored as origin or as duplicate
		JobOffer other = offer("http://x", "X", "Łódź");
		other.setFavourite(true);
		ArrayList<JobOffer> list = new ArrayList<JobOffer>(Arrays.asList(
				offer("http://b", "B", "Gdańsk"), offer("http://a2", "A", "Kraków"), other));
		// Entry 0 matches origin b by URL and entry 1 matches the stored duplicate a2. Entry 2 was
		// flagged as a favourite beforehand and must come out unflagged, so marking also clears
		// flags that don't match.
		db.markFavouriteOfferInList(list);
		assertTrue(list.get(0).isFavourite);
		assertTrue(list.get(1).isFavourite);
		assertFalse(list.get(2).isFavourite);

		// read back: duplicates with their origin set
		JobOffer storedA = null;
		for (JobOffer jo : db.getAllFavouritesAsList()) {
			if (jo.detailsUrl.equals("http://a")) {
				storedA = jo;
			}
		}
		// Reading back rebuilds each origin's duplicate list and points every duplicate at that
		// same origin object.
		assertEquals(2, storedA.duplicates.size());
		for (DuplicateJobOffer d : storedA.duplicates) {
			assertSame(storedA, d.originJobOffer);
			assertTrue(d.isDuplicateOffer);
		}

		// deleting a duplicate removes its whole group, not the others
		db.deleteFavouriteFromDb(storedA.duplicates.get(1));
		assertEquals(2, db.itemsInFavTable());
		assertEquals("http://b", db.getAllFavouritesAsList().get(0).detailsUrl);

		db.dropFavouritesTableFromDb();
		assertEquals(0, db.itemsInFavTable());
		// After the drop the list is empty rather than null.
		assertTrue(db.getAllFavouritesAsList().isEmpty());
	}

	@Test
	public void dateWithoutHourAndOrderByDateFavourite() {
		JobOffer a = offer("http://a", "A", "Kraków");
		a.date = "2014-05-10T12:00";
		// The part before "T" is kept, and a null date gives the empty string.
		assertEquals("2014-05-10", a.getDateWithoutHour());
		a.date = null;
		assertEquals("", a.getDateWithoutHour());

		JobOffer b = offer("http://b", "B", "Gdańsk");
		a.dateFavourite = 200;
		b.dateFavourite = 100;
		List<JobOffer> list = new ArrayList<JobOffer>(Arrays.asList(a, b));
		// Natural order is ascending dateFavourite, so b (100) sorts before a (200).
		Collections.sort(list);
		assertEquals(Arrays.asList(b, a), list);
	}

	@Test
	public void currentOriginOfferReadBackFromPreferences() throws Exception {
		CurrentlyDisplayedOffer current = CurrentlyDisplayedOffer.getInstance();
		JobOffer a = offer("http://a", "A", "Kraków");
		current.setCurrent(a, app);
		// Clearing the cached static offer makes getCurrent rebuild it, and assertNotSame checks
		// that a new object came back.
		clearCurrent();
		JobOffer back = current.getCurrent(app);
		assertNotSame(a, back);
		assertEquals(JobOffer.class, back.getClass());
		assertEquals("http://a", back.detailsUrl);
		assertEquals("A", back.name);
		assertEquals("Kraków", back.location);
	}

	@Test
	public void mailListsNewestFavouriteFirstWithDuplicates() {
		JobOffer a = offer("http://a", "A", "Kraków");
		dup(a, "http://a1");
		a.dateFavourite = 100;
		JobOffer b = offer("http://b", "B", "Gdańsk");
		b.dateFavourite = 200;
		// b (200) is listed before a (100), newest first, and a's duplicate URL follows its own.
		String mail = Formatter.formatOffersForMail(new ArrayList<JobOffer>(Arrays.asList(a, b)), app);
		String expected = app.getString(R.string.mail_main_text) + "\n\n"
				+ "B, Gdańsk\nhttp://b\n\n"
				+ "A, Kraków\nhttp://a\nhttp://a1\n\n";
		assertTrue(mail, mail.contains(expected));
	}

	private static void clearCurrent() throws Exception {
		// Reflection on the private static field "offer"; renaming that field breaks this helper.
		Field f = CurrentlyDisplayedOffer.class.getDeclaredField("offer");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static JobOffer offer(String url, String name, String location) {
		JobOffer o = new JobOffer();
		o.detailsUrl = url;
		o.name = name;
		o.location = location;
		o.date = "2014-05-10T12:00";
		o.employer = "Firma";
		o.provider = "pracuj.pl";
		return o;
	}

	private static DuplicateJobOffer dup(JobOffer origin, String url) {
		// The duplicate copies the origin's name and location and is added to origin.duplicates.
		DuplicateJobOffer d = new DuplicateJobOffer();
		d.detailsUrl = url;
		d.name = origin.name;
		d.location = origin.location;
		d.isDuplicateOffer = true;
		d.originJobOffer = origin;
		origin.duplicates.add(d);
		return d;
	}
}
