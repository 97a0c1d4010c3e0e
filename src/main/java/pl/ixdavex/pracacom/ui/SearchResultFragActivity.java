/*
 * Shows search results for the job and location carried by the launching intent, and turns
 * favourite toggles from the list into database work. onCreate reads a raw location fix, then
 * builds a SearchResultFragment from the "job", "location" and recreate extras and loads it with
 * no animation. Marking or unmarking a favourite each starts its own DatabaseOperationsTask with
 * the matching operation, and the remaining listener callbacks do nothing here.
 */
package pl.ixdavex.pracacom.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.ui.fragments.AbstractOffersListFragment;
import pl.ixdavex.pracacom.ui.fragments.SearchResultFragment;
import pl.ixdavex.pracacom.util.LocationUtil;

/**
 * Search results for the job and location in the intent.
 */
public class SearchResultFragActivity extends AbstractDatabaseActivity implements
		AbstractOffersListFragment.OnOfferListener {

	/**
	 * Last network fix, used by the search panel's location button.
	 */
	public Location locationLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frag_container_layout);

		// Read before the fragment is loaded, so the field is already set when the fragment comes
		// up.
		locationLoc = new LocationUtil(this).getRawLocation();

		Intent intent = getIntent();
		// A missing job or location extra arrives as null, and a missing recreate flag becomes
		// false.
		SearchResultFragment fragment = SearchResultFragment.newInstance(intent.getStringExtra("job"),
				intent.getStringExtra("location"),
				intent.getBooleanExtra(SearchResultFragment.RECREATE_ACTIVITY_EXTRAS, false));
		loadFragment(R.id.fragment_container, fragment, null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back transition is applied after the inherited back handling has run.
		onBackWithAnimation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes this screen rather than navigating to a parent, with the same animation
			// as back.
			finish();
			onBackWithAnimation();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onOfferMarkedFav(JobOffer jobOffer) {
		// An AsyncTask can run only once, so each toggle gets a new task.
		DatabaseOperationsTask dbTask = new DatabaseOperationsTask(DatabaseOperationsTask.OPERATION_ADD_FAVOURITE);
		dbTask.execute(jobOffer);
	}

	@Override
	public void onOfferUnmarkedFav(JobOffer jobOffer) {
		DatabaseOperationsTask dbTask = new DatabaseOperationsTask(DatabaseOperationsTask.OPERATION_DEL_FAVOURITE);
		dbTask.execute(jobOffer);
	}

	/**
	 * Offers are not deleted from the results list, so these callbacks have nothing to do.
	 */
	@Override
	public void onOfferDeleted() {
	}

	@Override
	public void onAllOffersDelete() {
	}

	@Override
	public void onStartFragment(AbstractFragment fragment) {
	}

	@Override
	public void onStartFragmentNoAnimation(AbstractFragment fragment) {
	}
}
