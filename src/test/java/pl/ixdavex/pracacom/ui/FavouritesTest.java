/*
 * Drives MainActivity's favourites tab in Robolectric against favourites that are seeded straight
 * into the database through DBOperationsFavourite. Each test stores offers with store(), opens the
 * tab with favouritesTab(), and acts through rows, the options menu or the app's confirm dialog
 * via yes(). It then checks both the ListView and the same database. Offers stored before the tab
 * is built show on its first load, while offers stored later need a pause and resume before the
 * list holds them.
 */
package pl.ixdavex.pracacom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import pl.ixdavex.pracacom.Host;
import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.joboffer.db.DBOperationsFavourite;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Recreated in each setUp; it seeds offers and also reads back what the screen removed.
	 */
	private DBOperationsFavourite db;

	@Before
	public void setUp() {
		Host.start();
		// a user's finger puts the screen in touch mode: no keyboard selection in lists
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Built on the Robolectric application, so the counts below see the rows that the activity
		// deletes.
		db = new DBOperationsFavourite(RuntimeEnvironment.getApplication());
	}

	// Newest first with duplicates; unchecking asks, then removes the row and its
	// duplicates from list and database
	@Test
	public void favouritesNewestFirstAndUncheckRemoves() throws Exception {
		// Each store sleeps, so later offers get later stamps and a newest-first list reads C, B,
		// A. B is the only one with duplicates.
		store("A", 0);
		store("B", 2);
		store("C", 0);
		ActivityController<MainActivity> c = favouritesTab();
		MainActivity main = c.get();
		ListView lv = (ListView) main.findViewById(R.id.listViewJobOffers);
		assertEquals(Arrays.asList("C", "B", "A"), Arrays.asList(job(lv, 0), job(lv, 1), job(lv, 2)));
		// Position 1 maps to child 1 here, because the first visible position is 0.
		View b = row(lv, 1);
		assertTrue(b.findViewById(R.id.lijo_duplicate_layout).isShown());
		b.findViewById(R.id.vdg_show_duplicates).performClick();
		// store names duplicates as name + " dup " + i, so B's first one is "B dup 1".
		assertEquals("B dup 1", text(b.findViewById(R.id.vdg_offers_layout), R.id.lido_textViewJob));

		// a window over the screen pauses it without stopping it
		c.pause().resume();
		Host.settle();
		// Clearing the log lets the count below see only the lines written after the uncheck.
		ShadowLog.clear();
		// The row is looked up again after the resume, so the click hits the view the list shows
		// now.
		b = row(lv, 1);
		b.findViewById(R.id.lijo_checkBoxFavourite).performClick();
		yes(R.string.are_you_sure_to_delete_offer);
		// Advances the main looper clock by one second, so tasks posted with a delay up to then
		// also run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Host.settle();
		// the row's removal and its one removal broadcast each check the menu items once
		assertEquals(2, ShadowLog.getLogsForTag("FavouriteFragment").stream()
				.filter(l -> l.msg.startsWith("deleteActionVisible")).count());
		assertEquals(Arrays.asList("C", "A"), Arrays.asList(job(lv, 0), job(lv, 1)));
		assertEquals(2, lv.getCount());
		// Duplicates count as table rows: 1 + 3 + 1 = 5 before the removal, and only A and C
		// remain, so 2.
		assertEquals(2, db.itemsInFavTable());
		for (JobOffer stored : db.getAllFavouritesAsList()) {
			assertTrue(stored.duplicates.isEmpty());
			assertFalse(stored.name.equals("B"));
		}
	}

	// With none, no_fav_data; menu "delete all" asks, then empties list and database
	@Test
	public void emptyFavouritesAndDeleteAll() throws Exception {
		ActivityController<MainActivity> c = favouritesTab();
		MainActivity main = c.get();
		assertTrue(Host.texts(main).contains(main.getString(R.string.no_fav_data)));

		// These are stored after the tab has already loaded, so only the pause and resume below
		// bring them into the list.
		store("A", 1);
		store("B", 0);
		// the user leaves the screen and comes back
		c.pause().resume();
		Host.settle();
		ListView lv = (ListView) main.findViewById(R.id.listViewJobOffers);
		assertEquals(2, lv.getCount());
		// The delete item must be visible once the list has rows.
		assertTrue(main.mOptionsMenu.findItem(R.id.menu_delete).isVisible());
		main.mOptionsMenu.performIdentifierAction(R.id.menu_delete, 0);
		yes(R.string.are_you_sure_to_delete_all_offer);
		Host.settle();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(0, lv.getCount());
		assertEquals(0, db.itemsInFavTable());
		assertTrue(Host.texts(main).contains(main.getString(R.string.no_fav_data)));
	}

	// After a rotation the retained list's new layout has a working go-to-top button
	@Test
	public void goTopButtonAfterRotation() throws Exception {
		// Twenty rows give the list enough length to drag away from its top.
		for (int i = 0; i < 20; i++) {
			store("O" + i, 0);
		}
		ActivityController<MainActivity> c = favouritesTab();
		c.recreate();
		Host.settle();
		// Looked up on c.get() after recreate, because the activity and its views are new
		// instances.
		ListView lv = (ListView) c.get().findViewById(R.id.listViewJobOffers);
		assertEquals(20, lv.getCount());
		View goTop = c.get().findViewById(R.id.foll_go_top_button);
		Host.drag(lv, -300);
		assertTrue(goTop.isShown());
		goTop.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, lv.getFirstVisiblePosition());
	}

	// Menu "send mail" starts a mail chooser listing every favourite
	@Test
	public void sendMailListsFavourites() throws Exception {
		store("A", 0);
		store("B", 2);
		MainActivity main = favouritesTab().get();
		assertTrue(main.mOptionsMenu.findItem(R.id.menu_send_mail).isVisible());
		main.mOptionsMenu.performIdentifierAction(R.id.menu_send_mail, 0);
		Host.settle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		for (String line : Arrays.asList("A, City A\nhttp://a", "B, City B\nhttp://b\nhttp://b/dup1\nhttp://b/dup2")) {
			assertTrue(body, body.contains(line));
		}
	}

	/** Stores a favourite through the app's own database code; later ones are newer. */
	private void store(String name, int duplicates) throws InterruptedException {
		JobOffer o = offer(new JobOffer(), name, "http://" + name.toLowerCase());
		for (int i = 1; i <= duplicates; i++) {
			// The cast holds because offer returns the object it was given.
			DuplicateJobOffer d = (DuplicateJobOffer) offer(new DuplicateJobOffer(), name + " dup " + i, o.detailsUrl + "/dup" + i);
			d.isDuplicateOffer = true;
			// Each duplicate points back to its origin and is listed in the origin's duplicates,
			// so one addFavouriteToDb call stores the whole group.
			d.originJobOffer = o;
			o.duplicates.add(d);
		}
		db.addFavouriteToDb(o);
		// dateFavourite is stamped from the real clock
		Thread.sleep(5);
	}

	/**
	 * Fills the fields the rows and mail show. Provider and date are the same for every offer, so
	 * only the stamp from store orders them.
	 */
	private static JobOffer offer(JobOffer o, String name, String url) {
		o.name = name;
		o.detailsUrl = url;
		o.location = "City " + name;
		o.employer = "Employer " + name;
		o.provider = "praca.pl";
		o.date = "2014-05-01T10:00";
		return o;
	}

	/** MainActivity with the favourites tab shown. */
	private static ActivityController<MainActivity> favouritesTab() {
		// setup() takes the activity through create, start and resume before the tab switch.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle();
		((ViewPager) c.get().findViewById(R.id.main_pager)).setCurrentItem(1);
		Host.settle();
		return c;
	}

	/** Touches "yes" in the app's dialog that asks the question. */
	private static void yes(int question) {
		// Fails unless the newest dialog is showing and its adl_message text equals the given
		// question string.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(d.getContext().getString(question), text(d.getWindow().getDecorView(), R.id.adl_message));
		d.findViewById(R.id.adl_positive_btn).performClick();
		Host.settle();
	}

	private static View row(ListView lv, int position) {
		// ListView children exist only for laid-out rows, so the adapter position is shifted by
		// the first visible one. A row that is off screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String job(ListView lv, int position) {
		return ((JobOffer) lv.getItemAtPosition(position)).name;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
