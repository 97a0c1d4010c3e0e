package pl.ixdavex.pracacom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.CurrentlyDisplayedOffer;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.ui.fragments.AbstractOfferDetailsFragment;
import pl.ixdavex.pracacom.ui.fragments.OfferDetailsPracujFragment;
import pl.ixdavex.pracacom.ui.fragments.OfferDetailsWVFragment;

/**
 * Offer details: Pracuj.pl offers are shown from their details, any other provider's offer as its
 * page in a web view.
 */
public class OfferDetailsActivity extends AbstractDatabaseActivity implements
		AbstractOfferDetailsFragment.OnOfferDetailsListener {

	public enum FragmentsEnum {
		PRACUJ, WEBVIEW
	}

	private static final String PROVIDER_PRACUJ = "pracuj.pl";

	AbstractFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_frag_container_layout);

		Intent intent = getIntent();
		String url = intent.getStringExtra("urlString");

		// The constant comes first, so a missing offerProvider extra (null) falls through to the
		// web view.
		if (PROVIDER_PRACUJ.equals(intent.getStringExtra("offerProvider"))) {
			// The first fragment is shown without animation (null direction).
			loadFragment(OfferDetailsPracujFragment.newInstance(url), null);
		} else {
			loadFragment(OfferDetailsWVFragment.newInstance(url), null);
		}
	}

	/**
	 * Keeps the field in step with the shown fragment, since back and up decide from its type.
	 */
	private void loadFragment(AbstractFragment fragment, AnimaitonDirection animDirection) {
		// The field is set before the fragment is loaded, so back pressed during the load already
		// sees the new type.
		this.fragment = fragment;
		super.loadFragment(R.id.fragment_container, fragment, animDirection);
	}

	/**
	 * In the web view back goes back a page; with no page to go back to, the fragment calls
	 * onBackFromFragment.
	 */
	private void goBack() {
		if (fragment instanceof OfferDetailsWVFragment) {
			((OfferDetailsWVFragment) fragment).tryWebViewGoBack();
		} else {
			onBackFromFragment();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves exactly like back.
			goBack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackFromFragment() {
		finish();
		onBackWithAnimation();
	}

	/**
	 * The provider of the offer shown, read through CurrentlyDisplayedOffer.
	 */
	@Override
	public String getProvider() {
		// The provider comes from CurrentlyDisplayedOffer, not from the intent's offerProvider
		// extra read in onCreate.
		return CurrentlyDisplayedOffer.getInstance().getCurrent(this).provider;
	}

	@Override
	public void onStartFragment(AbstractFragment fragment) {
		// Fragments started from a fragment slide in right to left. onStartFragmentNoAnimation
		// replaces the fragment without a transition.
		loadFragment(fragment, AnimaitonDirection.RightToLeft);
	}

	@Override
	public void onStartFragmentNoAnimation(AbstractFragment fragment) {
		loadFragment(fragment, null);
	}
}
