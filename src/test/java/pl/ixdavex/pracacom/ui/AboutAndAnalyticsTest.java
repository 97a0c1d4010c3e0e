/*
 * Robolectric tests of the About screen and of analytics hits. setUp starts a fresh main screen
 * through Host. The About test opens About from the options menu, checks the version text and the
 * intents started by the first four list rows, then checks that row 4 shows licences inside the
 * same activity and that back returns to the About list. The analytics test searches the log
 * captured by Robolectric under the tags GAV3 and FlurryAgent for one entry that holds every
 * expected part.
 */
package pl.ixdavex.pracacom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pl.ixdavex.pracacom.Host;
import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.ui.fragments.AboutFragment;
import pl.ixdavex.pracacom.ui.fragments.LicenceFragment;

/**
 * The About screen, and analytics hits from screens and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutAndAnalyticsTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Host.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
	}

	// Menu "About" opens AboutActivity with version, actions and licences; no "About" there
	@Test
	public void aboutShowsVersionActionsAndLicences() {
		// Calls the handler directly with the menu item, which relies on mOptionsMenu being built
		// during setup.
		main.onOptionsItemSelected(main.mOptionsMenu.findItem(R.id.menu_about));
		AboutActivity about = Host.next(main, AboutActivity.class);
		String version = ((TextView) about.findViewById(R.id.fal_tv_app_version)).getText().toString();
		assertTrue(version, version.contains("1.0"));
		// About hides its own About item.
		assertFalse(about.mOptionsMenu.findItem(R.id.menu_about).isVisible());

		ListView list = (ListView) about.findViewById(R.id.fal_lv_options);
		// Rows 0 and 1 must start mail intents (SENDTO with a mailto URI), row 2 a market search
		// and row 3 a view of the terms URL.
		Intent share = touch(about, list, 0);
		assertEquals(Intent.ACTION_SENDTO, share.getAction());
		assertEquals("mailto", share.getData().getScheme());
		Intent report = touch(about, list, 1);
		assertEquals(Intent.ACTION_SENDTO, report.getAction());
		assertTrue(report.getDataString(), report.getDataString().startsWith("mailto:support@example.com"));
		Intent otherApps = touch(about, list, 2);
		assertEquals(Intent.ACTION_VIEW, otherApps.getAction());
		assertTrue(otherApps.getDataString(), otherApps.getDataString().startsWith("market://search"));
		Intent terms = touch(about, list, 3);
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals(Uri.parse(about.getString(R.string.terms_url)), terms.getData());

		// Licences open inside About; back returns to the About list and the screen stays
		shadowOf(list).performItemClick(4);
		Host.settle();
		// Row 4 replaces the fragment in the container instead of starting an activity.
		assertTrue(shown(about) instanceof LicenceFragment);
		// Back pops back to AboutFragment rather than finishing About.
		about.onBackPressed();
		Host.settle();
		assertTrue(shown(about) instanceof AboutFragment);
		assertFalse(about.isFinishing());
	}

	// A shown screen and a touched button each reach both the GA and the Flurry stand-in
	@Test
	public void screenAndButtonHitsReachBothTrackers() {
		// The search screen's hit is logged while setUp brings up the main screen.
		assertLogged("GAV3", "&t=appview", "&cd=Ekran wyszukiwania");
		assertLogged("FlurryAgent", "event Screen Hits", "Screen Name=Ekran wyszukiwania");

		// Search is clicked with empty fields; the button event must be logged anyway.
		main.findViewById(R.id.ButtonSearch).performClick();
		Host.settle();
		assertLogged("GAV3", "&t=event", "&ec=Ekran wyszukiwania", "&ea=button_pressed", "&el=szukaj");
		assertLogged("FlurryAgent", "event Ekran wyszukiwania", "action=button_pressed", "label=szukaj");

		// Focus alone logs an edit_text_used hit, and each field has its own label.
		main.findViewById(R.id.EditTextJob).requestFocus();
		assertLogged("GAV3", "&ea=edit_text_used", "&el=Stanowisko");
		main.findViewById(R.id.EditTextLocation).requestFocus();
		assertLogged("FlurryAgent", "action=edit_text_used", "label=lokalizacja");
	}

	// Touches a row of the About list and returns the activity it started
	private static Intent touch(AboutActivity about, ListView list, int position) {
		shadowOf(list).performItemClick(position);
		Host.settle();
		// Taking the recorded start consumes it, so each call sees only the start caused by its
		// own row, or null if the row started nothing.
		return shadowOf(about).getNextStartedActivity();
	}

	private static Fragment shown(AboutActivity about) {
		// Whatever fragment currently fills fragment_container.
		return about.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	// Some hit logged under the tag holds every part
	private static void assertLogged(String tag, String... parts) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			boolean all = true;
			for (String part : parts) {
				// Substring checks joined with &=, so an entry passes only if it holds every part.
				all &= item.msg.contains(part);
			}
			if (all) {
				return;
			}
		}
		// The failure message lists every entry under the tag, to show what was logged instead.
		throw new AssertionError(tag + " logged no hit with " + java.util.Arrays.toString(parts) + ": "
				+ ShadowLog.getLogsForTag(tag));
	}
}
