package pl.ixdavex.pracacom;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.ixdavex.pracacom.ui.MainActivity;
import pl.ixdavex.pracacom.ui.SearchResultFragActivity;

/**
 * The start command: launches MainActivity against the API stand-in and prints what the screen
 * shows; with -Djob=... and/or -Dlocation=... it also searches and prints the results screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets startup service calls and their results finish before the screen is read.
		Host.settle();
		print(main);

		String job = System.getProperty("job");
		String location = System.getProperty("location");
		// With neither property set, only the main screen is printed.
		if (job != null || location != null) {
			((TextView) main.findViewById(R.id.EditTextJob)).setText(job == null ? "" : job);
			((TextView) main.findViewById(R.id.EditTextLocation)).setText(location == null ? "" : location);
			main.findViewById(R.id.ButtonSearch).performClick();
			Host.settle();
			// Prints the results activity that the search button started.
			print(Host.next(main, SearchResultFragActivity.class));
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getActionBar().getTitle());
		for (String text : Host.texts(activity)) {
			System.out.println(text);
		}
	}
}
