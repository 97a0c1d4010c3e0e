/*
 * Robolectric tests of SearchResultFragActivity built through Host.results: counts, rows,
 * duplicate groups, paging, the footer and the go-to-top button. They also cover marking
 * favourites, a new search from the action bar panel, and restoring the last search from the
 * recreate flag. Three tests interleave screen state with paging: a pause while the favourite
 * check is pending, a connectivity broadcast, and a new search before the old answer. rows()
 * leaves out footer views, so counts mean offers only, and row() maps adapter positions to
 * laid-out children.
 */
package pl.ixdavex.pracacom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.ixdavex.pracacom.Host;
import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

	/**
	 * The only Księgowa, Poznań result. It has two duplicates.
	 */
	private static final String KSIEGOWA_POZNAN = "http://www.infopraca.pl/praca/ksiegowa-poznan/oferta/552002";

	@Before
	public void setUp() {
		Host.start();
		// a user's finger puts the screen in touch mode: no keyboard selection in lists
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	// Counts, rows, duplicates group, paging, footer, go-to-top, search panel
	@Test
	public void resultsListPagesAndSearchesAgain() {
		// Empty job and location give all 60 offers, of which the first page holds 50.
		SearchResultFragActivity a = Host.results("", "").get();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		assertEquals("60", text(a.findViewById(R.id.fsrl_main_layout), R.id.textViewAllOffers));
		assertEquals("60", text(a.findViewById(R.id.fsrl_main_layout), R.id.textViewFoundOffers));
		assertEquals(50, rows(lv));
		View first = row(lv, 0);
		assertEquals(Arrays.asList("SoftPol Sp. z o.o.", "Programista Java", "Warszawa", "2014-05-30", "pracuj.pl"),
				Arrays.asList(text(first, R.id.lijo_textViewEmployer), text(first, R.id.lijo_textViewJob),
						text(first, R.id.lijo_textViewLocation), text(first, R.id.lijo_textViewDate),
						text(first, R.id.lijo_textViewSrc)));
		// Row 0 has no duplicates, so its group is hidden.
		assertFalse(first.findViewById(R.id.lijo_duplicate_layout).isShown());

		// row 1 has two duplicates: the group expands and collapses on touch
		View withDups = row(lv, 1);
		View dups = withDups.findViewById(R.id.vdg_offers_layout);
		assertTrue(withDups.findViewById(R.id.lijo_duplicate_layout).isShown());
		assertFalse(dups.isShown());
		withDups.findViewById(R.id.vdg_show_duplicates).performClick();
		assertTrue(dups.isShown());
		assertEquals("gazetapraca.pl", text(((ViewGroup) dups).getChildAt(0), R.id.lido_textViewSrc));
		assertEquals("praca.pl", text(((ViewGroup) dups).getChildAt(1), R.id.lido_textViewSrc));
		withDups.findViewById(R.id.vdg_show_duplicates).performClick();
		assertFalse(dups.isShown());

		// near the end the second page comes, then the "no more data" footer
		lv.setSelection(45);
		Host.settle();
		assertEquals(60, rows(lv));
		// The last position is past the offers, where the footer shows no_more_data once no pages
		// remain.
		lv.setSelection(lv.getCount() - 1);
		Host.settle();
		assertTrue(Host.texts(a).contains(a.getString(R.string.no_more_data)));

		// a drag away from the top shows go-to-top, whose touch scrolls back up
		View goTop = a.findViewById(R.id.foll_go_top_button);
		assertFalse(goTop.isShown());
		Host.drag(lv, 40);
		assertTrue(goTop.isShown());
		goTop.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, lv.getFirstVisiblePosition());
		// Back at the top, the button hides again.
		assertFalse(goTop.isShown());

		// the action bar search item opens the panel; its search replaces the list
		assertTrue(a.mOptionsMenu.performIdentifierAction(R.id.srm__search_item, 0));
		assertTrue(a.findViewById(R.id.searchLayout).isShown());
		((TextView) a.findViewById(R.id.EditTextJob)).setText("Księgowa");
		((TextView) a.findViewById(R.id.EditTextLocation)).setText("Poznań");
		a.findViewById(R.id.ButtonSearch).performClick();
		Host.settle();
		// The extra second of looper time lets the panel finish hiding before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(a.findViewById(R.id.searchLayout).isShown());
		assertEquals("1", text(a.findViewById(R.id.fsrl_main_layout), R.id.textViewFoundOffers));
		assertEquals(1, rows(lv));
		assertEquals("Księgowa", text(row(lv, 0), R.id.lijo_textViewJob));
	}

	// The box stores the offer with its duplicates, a later search shows it checked,
	// unchecking removes them
	@Test
	public void markFavouriteStoresAndRemovesOffer() {
		SearchResultFragActivity a = Host.results("Księgowa", "Poznań").get();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		CheckBox box = (CheckBox) row(lv, 0).findViewById(R.id.lijo_checkBoxFavourite);
		assertFalse(box.isChecked());
		box.performClick();
		Host.settle();
		// The list nests duplicates inside their offer, while the table counts them as rows: 1
		// offer + 2 duplicates = 3.
		List<JobOffer> stored = a.getAllFavouritesAsList();
		assertEquals(1, stored.size());
		assertEquals(KSIEGOWA_POZNAN, stored.get(0).detailsUrl);
		assertEquals(2, stored.get(0).duplicates.size());
		assertEquals(3, a.itemsInFavTable());

		// The empty location gives a new result list, where the stored offer comes first and is
		// already checked.
		SearchResultFragActivity later = Host.results("Księgowa", "").get();
		lv = (ListView) later.findViewById(R.id.listViewJobOffers);
		assertEquals(KSIEGOWA_POZNAN, ((JobOffer) lv.getItemAtPosition(0)).detailsUrl);
		box = (CheckBox) row(lv, 0).findViewById(R.id.lijo_checkBoxFavourite);
		assertTrue(box.isChecked());
		assertFalse(((CheckBox) row(lv, 1).findViewById(R.id.lijo_checkBoxFavourite)).isChecked());
		box.performClick();
		Host.settle();
		assertTrue(later.getAllFavouritesAsList().isEmpty());
		// Unchecking removes all three rows, duplicates included.
		assertEquals(0, later.itemsInFavTable());
	}

	// A page whose favourite check is pending when the screen pauses is still added
	@Test
	public void pageKeptWhenPausedDuringFavouriteCheck() {
		ActivityController<SearchResultFragActivity> c = Host.results("", "");
		ListView lv = (ListView) c.get().findViewById(R.id.listViewJobOffers);
		List<Runnable> pending = new ArrayList<Runnable>();
		// AsyncTask work is caught in pending instead of run, so the test chooses when the
		// favourite check happens.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		lv.setSelection(45);
		Host.settle();
		// The scroll to 45 queues exactly one task: the favourite check for the second page.
		assertEquals(1, pending.size());
		c.pause();
		// The check finishes while the screen is paused. After the resume the page must still
		// arrive, giving 60 rows.
		pending.get(0).run();
		c.resume();
		Host.settle();
		assertEquals(60, rows(lv));
	}

	// Regained connection asks for the next page once; a scroll before its answer asks
	// no more
	@Test
	public void reconnectRequestsNextPageOnce() {
		SearchResultFragActivity a = Host.results("", "").get();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		// The broadcast comes before the scroll. 60 and not 70 rows shows that the second page was
		// added only once.
		a.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		lv.setSelection(45);
		Host.settle();
		assertEquals(60, rows(lv));
	}

	// A new search from the panel drops the answer still pending for the old one
	@Test
	public void newSearchDropsOldAnswer() {
		SearchResultFragActivity a = Host.results("", "").get();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		lv.setSelection(45);
		// Only the main looper is idled, so the page asked for by the scroll is still unanswered
		// when the new search begins.
		ShadowLooper.idleMainLooper();
		a.mOptionsMenu.performIdentifierAction(R.id.srm__search_item, 0);
		((TextView) a.findViewById(R.id.EditTextJob)).setText("Księgowa");
		((TextView) a.findViewById(R.id.EditTextLocation)).setText("Poznań");
		a.findViewById(R.id.ButtonSearch).performClick();
		Host.settle();
		// One row shows that the old page's ten offers were not appended to the new list.
		assertEquals(1, rows(lv));
		assertEquals("Księgowa", text(row(lv, 0), R.id.lijo_textViewJob));
	}

	// A results screen started with the recreate flag shows the last search again
	@Test
	public void recreateFlagRestoresLastSearch() {
		ActivityController<SearchResultFragActivity> c = Host.results("Księgowa", "Poznań");
		c.pause().stop();
		// The copied intent gets the flag and a blank job, so showing Księgowa again proves the
		// search comes from the saved last search, not from the extras.
		Intent again = new Intent(c.get().getIntent()).putExtra("recreateActivity", true).putExtra("job", "");
		SearchResultFragActivity a = Robolectric.buildActivity(SearchResultFragActivity.class, again).setup().get();
		Host.settle();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		assertEquals("1", text(a.findViewById(R.id.fsrl_main_layout), R.id.textViewFoundOffers));
		assertEquals(1, rows(lv));
		assertEquals("Księgowa", text(row(lv, 0), R.id.lijo_textViewJob));
	}

	private static int rows(ListView lv) {
		// Footer views such as no_more_data count in getCount, so they are taken off.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	private static View row(ListView lv, int position) {
		// Children exist only for laid-out rows, so the first visible position is subtracted.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
