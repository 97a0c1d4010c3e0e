package pl.ixdavex.pracacom.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.ixdavex.pracacom.Host;

/**
 * Recent searches: newest first, at most 5, a repeat moves to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlySearchedTest {

	@Test
	public void keepsFiveNewestFirstWithoutRepeats() {
		Host.start();
		RecentlySearched recent = new RecentlySearched(RuntimeEnvironment.getApplication());
		for (String job : new String[] { "a", "b", "c", "d", "e", "f" }) {
			// Six searches with a limit of five: a drops out, leaving f, e, d, c, b.
			recent.addRecent(new SearchEntity(job, "Kraków"));
		}
		// repeat of a kept search
		recent.addRecent(new SearchEntity("c", "Kraków"));
		// same job, other place: a separate search
		recent.addRecent(new SearchEntity("f", "Gdańsk"));

		List<String> seen = new ArrayList<String>();
		// A fresh instance shows the list was stored, not just held by the first instance.
		for (SearchEntity se : new RecentlySearched(RuntimeEnvironment.getApplication()).getRecent()) {
			seen.add(se.job + "/" + se.location);
		}
		// c moves to the front, then f/Gdańsk goes before it and pushes b out.
		assertEquals("[f/Gdańsk, c/Kraków, f/Kraków, e/Kraków, d/Kraków]", seen.toString());
	}
}
