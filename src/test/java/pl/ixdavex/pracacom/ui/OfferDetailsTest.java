/*
 * Exercises OfferDetailsActivity in Robolectric, opened either by touching a search-result row,
 * where touchRow captures the intent the list starts, or from a hand-built pracuj.pl intent.
 * details() builds and settles the activity. shown() reads fragment_container to tell whether the
 * pracuj, web view or error fragment is displayed. The ApiServer returned by Host.start can be set
 * down to give no answer, and the @After puts it back up. Further tests check the Pracuj app
 * button against installed package versions, and CurrentlyDisplayedOffer falling back to stored
 * data.
 */
package pl.ixdavex.pracacom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import apistub.ApiServer;
import pl.ixdavex.pracacom.Host;
import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.CurrentlyDisplayedOffer;
import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.fragments.OfferDetailsErrorFragment;
import pl.ixdavex.pracacom.ui.fragments.OfferDetailsPracujFragment;
import pl.ixdavex.pracacom.ui.fragments.OfferDetailsWVFragment;

@RunWith(RobolectricTestRunner.class)
public class OfferDetailsTest {

	private static final String JAVA_WAW = "http://www.pracuj.pl/praca/programista-java-warszawa,oferta,3201001";
	private ApiServer server;

	@Before
	public void setUp() {
		server = Host.start();
		// a user's finger puts the screen in touch mode: no keyboard selection in lists
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Runs even when a test fails, so the down state set in expiredUnknownAndNoAnswer does not
	 * carry on past that test.
	 */
	@After
	public void serverUp() {
		server.setDown(false);
	}

	// A pracuj.pl row opens its details fetched through the service
	@Test
	public void pracujOfferShowsDetails() {
		OfferDetailsActivity d = details(touchRow("Programista Java", "Warszawa", "3201001")).get();
		assertTrue(shown(d) instanceof OfferDetailsPracujFragment);
		assertEquals("Programista Java", text(d, R.id.tv_job_title));
		assertEquals("SoftPol Sp. z o.o.", text(d, R.id.tv_company_name));
		// The label string is joined to the value with one space.
		assertEquals(d.getString(R.string.expiration_date) + " 2014-06-29", text(d, R.id.tv_exp_date));
		assertEquals(d.getString(R.string.employment_type) + " umowa o pracę, pełny etat", text(d, R.id.tv_employment_type));
		assertEquals("Warszawa, mazowieckie, Polska", text(d, R.id.tv_localization_address));
	}

	// Inactive and unknown offers show offer_expired; no answer shows the error
	// fragment, whose refresh retries
	@Test
	public void expiredUnknownAndNoAnswer() {
		OfferDetailsActivity d = details(touchRow("Programista Java", "Łódź", "3201059")).get();
		assertEquals(d.getString(R.string.offer_expired), text(d, R.id.tv_exp_date));
		// No row carries this id, so the intent is built by hand. The "expired" text then sits in
		// the title field, not the date field.
		d = details(pracujIntent("http://www.pracuj.pl/praca/nic,oferta,3209999")).get();
		assertEquals(d.getString(R.string.offer_expired), text(d, R.id.tv_job_title));

		// Set down before the activity is built, so its first fetch gets no answer.
		server.setDown(true);
		d = details(pracujIntent(JAVA_WAW)).get();
		assertTrue(shown(d) instanceof OfferDetailsErrorFragment);
		// Back up before the button is touched, so the retry succeeds and the pracuj fragment
		// replaces the error one.
		server.setDown(false);
		d.findViewById(R.id.oel_lay_btn_open_in_wv).performClick();
		Host.settle();
		assertTrue(shown(d) instanceof OfferDetailsPracujFragment);
		assertEquals("Programista Java", text(d, R.id.tv_job_title));
	}

	// Another provider's offer opens in the web view; back leaves; a load error
	// shows the error fragment
	@Test
	public void otherProviderOpensWebView() {
		// This row's url is an infopraca.pl one, so the web view fragment is used instead of the
		// service.
		Intent intent = touchRow("Księgowa", "Poznań", "552002");
		OfferDetailsActivity d = details(intent).get();
		assertTrue(shown(d) instanceof OfferDetailsWVFragment);
		WebView web = (WebView) d.findViewById(R.id.offerWebView);
		assertEquals("http://www.infopraca.pl/praca/ksiegowa-poznan/oferta/552002", shadowOf(web).getLastLoadedUrl());
		d.onBackPressed();
		assertTrue(d.isFinishing());

		// The same captured intent builds a fresh activity for the error case.
		d = details(intent).get();
		web = (WebView) d.findViewById(R.id.offerWebView);
		// Calls the client's error callback directly, as the web view would on a failed load.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", web.getUrl());
		Host.settle();
		assertTrue(shown(d) instanceof OfferDetailsErrorFragment);
	}

	// The "web view" button opens offerURLName
	@Test
	public void webViewButtonOpensOfferUrl() {
		OfferDetailsActivity d = details(pracujIntent(JAVA_WAW)).get();
		d.findViewById(R.id.lay_btn_open_in_wv).performClick();
		Host.settle();
		assertTrue(shown(d) instanceof OfferDetailsWVFragment);
		// The web view loads the offer's own url, unchanged.
		assertEquals(JAVA_WAW, shadowOf((WebView) d.findViewById(R.id.offerWebView)).getLastLoadedUrl());
	}

	// "Pracuj app": too old a version, not installed, installed
	@Test
	public void pracujAppButtonByVersion() {
		// The controller is kept so the screen can be paused and resumed between the cases.
		ActivityController<OfferDetailsActivity> c = details(pracujIntent(JAVA_WAW));
		OfferDetailsActivity d = c.get();
		String pkg = d.getString(R.string.pracuj_app_package);

		// Version 2.02 is refused with a toast, and no activity is started.
		install(pkg, "2.02");
		clickPracuj(d);
		assertEquals(d.getString(R.string.low_pracuj_version), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());

		// With the package gone, the button starts a market view for the package id.
		shadowOf(d.getPackageManager()).removePackage(pkg);
		clickPracuj(d);
		Intent market = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + pkg, market.getDataString());

		// The screen is paused and resumed, as on return from the store, before 2.03 is installed.
		// 2.03 opens the offer.
		c.pause().resume();
		Host.settle();
		install(pkg, "2.03");
		clickPracuj(d);
		// The app link is built from the offer id at the end of JAVA_WAW.
		assertEquals("pracuj://3201001", shadowOf(d).getNextStartedActivity().getDataString());

		// a version name with two dots reads by its leading number
		c.pause().resume();
		Host.settle();
		install(pkg, "2.03.1");
		clickPracuj(d);
		assertEquals("pracuj://3201001", shadowOf(d).getNextStartedActivity().getDataString());
	}

	// The opened offer (here a duplicate) is kept, and read back from preferences
	// when the static field is empty
	@Test
	public void currentOfferKeptAndReadBack() throws Exception {
		// The first Księgowa, Poznań row has duplicates. Touching the first duplicate's layout
		// opens its details.
		SearchResultFragActivity a = Host.results("Księgowa", "Poznań").get();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		View row = lv.getChildAt(0);
		row.findViewById(R.id.vdg_show_duplicates).performClick();
		ViewGroup dups = (ViewGroup) row.findViewById(R.id.vdg_offers_layout);
		dups.getChildAt(0).findViewById(R.id.lido_main_layout).performClick();
		DuplicateJobOffer dup = ((JobOffer) lv.getItemAtPosition(0)).duplicates.get(0);
		OfferDetailsActivity d = Host.next(a, OfferDetailsActivity.class);
		// assertSame shows that the holder keeps the very object the list held.
		assertSame(dup, CurrentlyDisplayedOffer.getInstance().getCurrent(d));

		// The private static field is cleared by reflection, so getCurrent has to rebuild the
		// offer from preferences. The rebuilt offer is a new object, so it is compared by field
		// and type.
		Field offer = CurrentlyDisplayedOffer.class.getDeclaredField("offer");
		offer.setAccessible(true);
		offer.set(null, null);
		JobOffer back = CurrentlyDisplayedOffer.getInstance().getCurrent(d);
		assertTrue(back instanceof DuplicateJobOffer);
		assertEquals(dup.detailsUrl, back.detailsUrl);
		assertEquals(dup.name, back.name);
		// The provider is the duplicate's, not the main offer's.
		assertEquals("gazetapraca.pl", d.getProvider());
	}

	/** Touches the result row whose url ends so; gives the details intent the list started. */
	private static Intent touchRow(String job, String location, String urlEnd) {
		SearchResultFragActivity a = Host.results(job, location).get();
		ListView lv = (ListView) a.findViewById(R.id.listViewJobOffers);
		int p = 0;
		// Scans adapter positions from 0 until a url ends with urlEnd.
		while (!((JobOffer) lv.getItemAtPosition(p)).detailsUrl.endsWith(urlEnd)) {
			p++;
		}
		// Selecting the row scrolls it into view before the item click.
		lv.setSelection(p);
		Host.settle();
		shadowOf(lv).performItemClick(p);
		// The started intent is captured, not run, so callers can build the details activity
		// themselves.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OfferDetailsActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The intent the lists build for a pracuj.pl offer. */
	private static Intent pracujIntent(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), OfferDetailsActivity.class)
				.putExtra("urlString", url).putExtra("offerProvider", "pracuj.pl").putExtra("startedByActivity", 1);
	}

	private static ActivityController<OfferDetailsActivity> details(Intent i) {
		ActivityController<OfferDetailsActivity> c = Robolectric.buildActivity(OfferDetailsActivity.class, i).setup();
		Host.settle();
		return c;
	}

	private static Fragment shown(OfferDetailsActivity d) {
		return d.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static String text(Activity a, int id) {
		TextView tv = (TextView) a.findViewById(id);
		// Reading a hidden view fails the test, so each text check also proves that the view is on
		// screen.
		assertTrue(tv.isShown());
		return tv.getText().toString();
	}

	private static void install(String pkg, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Fails if the button is hidden, then clicks it and settles, so callers read the toast or the
	 * started intent afterwards.
	 */
	private static void clickPracuj(OfferDetailsActivity d) {
		View button = d.findViewById(R.id.lay_btn_open_in_pracuj);
		assertTrue(button.isShown());
		button.performClick();
		Host.settle();
	}
}
