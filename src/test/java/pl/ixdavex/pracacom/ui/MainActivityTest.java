package pl.ixdavex.pracacom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.ixdavex.pracacom.Host;
import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.RecentlySearched;
import pl.ixdavex.pracacom.search.SearchEntity;

/**
 * Start, search, recent searches, autocomplete and my location, started from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by launch(). Each call replaces it with a newly built activity.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		Host.start();
	}

	// Title, two tabs with title, icon and indicator, tab touch switches page, menu "About"
	@Test
	public void startShowsTitleTabsAndAboutMenu() {
		launch();
		// The action bar title is a fixed string.
		assertEquals("praca.com", main.getActionBar().getTitle().toString());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
		assertEquals(2, tabs.getChildCount());
		// Page 0 is the search tab and page 1 the favourites tab, the page that FavouritesTest
		// opens.
		String[] titles = { "Szukaj", "Ulubione" };
		for (int i = 0; i < 2; i++) {
			ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
			TextView title = (TextView) tab.getChildAt(0);
			assertEquals(titles[i], title.getText().toString());
			// Index 0 of getCompoundDrawables() is the left drawable, which is the tab icon.
			assertNotNull(title.getCompoundDrawables()[0]);
			// Child 1 of each tab is its indicator image, the view assertIndicator checks.
			assertNotNull(((ImageView) tab.getChildAt(1)).getDrawable());
		}
		assertIndicator(tabs, 0);

		tabs.getChildAt(1).performClick();
		Host.settle();
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
		assertIndicator(tabs, 1);

		MenuItem about = main.mOptionsMenu.findItem(R.id.menu_about);
		assertEquals("O aplikacji", about.getTitle().toString());
		assertTrue(about.isVisible());
	}

	// Button and keyboard search start the results screen and save the search; offline only a toast
	@Test
	public void searchStartsResultsAndIsSaved() {
		launch();
		search("Magazynier", "Łódź");
		assertSearchStarted("Magazynier", "Łódź");

		// Keyboard: NEXT from the job field moves to the location field, which then offers SEARCH
		AutoCompleteTextView job = field(R.id.EditTextJob);
		AutoCompleteTextView location = field(R.id.EditTextLocation);
		job.requestFocus();
		job.setText("Kierowca");
		job.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(location.hasFocus());
		// The mask keeps only the action bits, because IME flags may share the same int.
		int action = location.getImeOptions() & EditorInfo.IME_MASK_ACTION;
		assertEquals(EditorInfo.IME_ACTION_SEARCH, action);
		location.setText("Gdańsk");
		location.onEditorAction(action);
		Host.settle();
		assertSearchStarted("Kierowca", "Gdańsk");

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is read as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		search("Sprzedawca", "Lublin");
		assertEquals(main.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
		// An offline search starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		// An offline search is not saved, so the newest recent search is still Kierowca, Gdańsk.
		assertEquals(new SearchEntity("Kierowca", "Gdańsk"), new RecentlySearched(main).getRecent().get(0));
	}

	// Last 5 searches, newest first, no repeats; form filled with the newest; a row searches again
	@Test
	public void recentSearchesShowLastFiveAndSearchAgain() {
		launch();
		// Seven searches with Magazynier, Łódź made twice. Newest first without repeats gives
		// Programista, Magazynier, Kierowca, Sprzedawca, Księgowa, Kucharz. Only 5 are kept, so
		// Kucharz drops out.
		String[][] searches = { { "Kucharz", "Kraków" }, { "Księgowa", "Gdańsk" }, { "Sprzedawca", "Poznań" },
				{ "Magazynier", "Łódź" }, { "Kierowca", "Lublin" }, { "Magazynier", "Łódź" },
				{ "Programista", "Warszawa" } };
		for (String[] s : searches) {
			search(s[0], s[1]);
			assertSearchStarted(s[0], s[1]);
		}

		// The app opened again: the search tab resumes from what was saved
		launch();
		ListView list = (ListView) main.findViewById(R.id.listViewSearches);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built with a null convertView, so rows beyond the visible ones are read
			// too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.textViewJob) + ", " + text(row, R.id.textViewLocation));
		}
		assertEquals(Arrays.asList("Programista, Warszawa", "Magazynier, Łódź", "Kierowca, Lublin", "Sprzedawca, Poznań",
				"Księgowa, Gdańsk"), rows);
		assertEquals("Programista", field(R.id.EditTextJob).getText().toString());
		assertEquals("Warszawa", field(R.id.EditTextLocation).getText().toString());

		// Row 1 is "Magazynier, Łódź", the second newest search.
		shadowOf(list).performItemClick(1);
		Host.settle();
		assertSearchStarted("Magazynier", "Łódź");
	}

	// 2+ letters in a focused field show "value (hits)" from the API; picking puts in only the value
	@Test
	public void autocompleteSuggestsAndPicksValue() throws InterruptedException {
		launch();
		// The host's part: the window is visible (Robolectric leaves it GONE, which hides drop-downs)
		ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ClassParameter.from(boolean.class, true));
		// Five letters typed, over the two-letter minimum. The row shows the hit count, and the
		// picked value leaves it out.
		pickSuggestion(R.id.EditTextJob, "progr", "Programista Java (6)", "Programista Java");
		pickSuggestion(R.id.EditTextLocation, "kra", "Kraków (7)", "Kraków");
	}

	// With a Geocoder present the location field gets its city
	@Test
	@Config(shadows = CityGeocoder.class)
	public void myLocationThroughGeocoder() {
		launch();
		// These exact coordinates are the only point CityGeocoder answers.
		setNetworkFix(50.06, 19.94);
		main.findViewById(R.id.button_my_location).performClick();
		Host.settle();
		assertEquals("Kraków", field(R.id.EditTextLocation).getText().toString());
	}

	// Without a Geocoder the maps web service names the city (action 4); no fix clears the field
	@Test
	public void myLocationThroughMapsServiceOrCleared() {
		// With no Geocoder present, the city must come from the maps web service.
		ShadowGeocoder.setIsPresent(false);
		launch();
		setNetworkFix(52.2, 21.0);
		main.findViewById(R.id.button_my_location).performClick();
		// peek leaves the service intent queued, so it can still be started.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(4, service.getIntExtra("action_type", -1));
		Host.settle();
		assertEquals("Warszawa", field(R.id.EditTextLocation).getText().toString());

		// With no last-known fix, the location field is cleared to an empty string.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		main.findViewById(R.id.button_my_location).performClick();
		Host.settle();
		assertEquals("", field(R.id.EditTextLocation).getText().toString());
	}

	/**
	 * Geocoder that knows one place: Kraków at 50.06, 19.94.
	 */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Reports a Geocoder as present, so the app takes the Geocoder path.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setLocality("Kraków");
			// Exact double comparison: any other coordinates get an empty list, meaning no city.
			return latitude == 50.06 && longitude == 19.94 ? Collections.singletonList(address)
					: Collections.<Address>emptyList();
		}
	}

	// The launcher starts the app; its window is shown and focused
	private void launch() {
		// Window focus is given after setup, as it would be for a window on screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		Host.settle();
	}

	private AutoCompleteTextView field(int id) {
		return (AutoCompleteTextView) main.findViewById(id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void search(String job, String location) {
		field(R.id.EditTextJob).setText(job);
		field(R.id.EditTextLocation).setText(location);
		main.findViewById(R.id.ButtonSearch).performClick();
		Host.settle();
	}

	// The results screen was started once with the search, which is now the newest recent search
	private void assertSearchStarted(String job, String location) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a second null proves exactly one start.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(SearchResultFragActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(job, intent.getStringExtra("job"));
		assertEquals(location, intent.getStringExtra("location"));
		assertEquals(new SearchEntity(job, location), new RecentlySearched(main).getRecent().get(0));
	}

	private void assertIndicator(ViewGroup tabs, int selected) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			int visibility = ((ViewGroup) tabs.getChildAt(i)).getChildAt(1).getVisibility();
			// Unselected indicators are INVISIBLE, not GONE.
			assertEquals(i == selected ? View.VISIBLE : View.INVISIBLE, visibility);
		}
	}

	private void pickSuggestion(int id, String typed, String row, String value) throws InterruptedException {
		AutoCompleteTextView field = field(id);
		field.requestFocus();
		field.setText(typed);
		// On a device the adapter's Filter asks the API on its own thread: wait for its results
		ListAdapter adapter = field.getAdapter();
		// Polls every 50 ms for up to 5 seconds, running main-looper tasks so filter results
		// posted back are delivered.
		long end = System.currentTimeMillis() + 5000;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (adapter.getCount() == 0 && System.currentTimeMillis() < end);
		assertTrue(field.isPopupShowing());
		assertEquals(row, ((TextView) adapter.getView(0, null, (ViewGroup) field.getParent())).getText().toString());
		// The first row is selected before completion, so that row is the one put into the field.
		field.setListSelection(0);
		field.performCompletion();
		assertEquals(value, field.getText().toString());
	}

	private LocationManager locationManager() {
		return (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
	}

	private void setNetworkFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The provider is enabled as well as given a fix, since both are set for the location to
		// be read.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}
}
