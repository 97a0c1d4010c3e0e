package pl.ixdavex.pracacom.ui.fragments;

import android.app.Activity;
import android.view.View;

/**
 * Base for the fragments of the offer details screen.
 */
public abstract class AbstractOfferDetailsFragment extends AbstractFragment {

	protected View rootView;

	/**
	 * Set in onAttach; the host activity has to implement OnOfferDetailsListener or attach fails.
	 */
	protected OnOfferDetailsListener mCallback;

	public interface OnOfferDetailsListener extends AbstractFragment.OnFragmentListener {
		public void onBackFromFragment();

		public String getProvider();
	}

	@Override
	public void onAttach(Activity activity) {
		// super runs first, so the base fragment's attach steps happen before the cast.
		super.onAttach(activity);
		try {
			mCallback = (OnOfferDetailsListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name, so the failing host shows in the message.
			throw new ClassCastException(activity.toString() + " must implement OnOfferDetailsListener");
		}
	}
}
