/*
 * Base for job offer list screens. It swaps the main layout for a message or spinner overlay,
 * keeps one list footer, and opens offer details through the host's OnOfferListener. It also
 * manages a "go to top" button. onScroll records the first visible row and hides the button at the
 * top. onScrollStateChanged then shows or hides it, and initGoTopBtn rebinds it whenever the
 * fragment's view has been recreated.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.CurrentlyDisplayedOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.ui.OfferDetailsActivity;
import pl.ixdavex.pracacom.ui.adapters.JobOfferAbstractAdapter;
import pl.ixdavex.pracacom.ui.widget.DuplicateOfferView;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

public abstract class AbstractOffersListFragment extends AbstractFragment implements
		DuplicateOfferView.DuplicateListener, AbsListView.OnScrollListener {

	/**
	 * Sent as the "startedByActivity" extra so the details screen knows which list opened it.
	 */
	protected int fragmentType;

	protected LinearLayout goTopButton;
	/**
	 * Tracks the button's shown state so the fade-in runs only when it changes from hidden to
	 * shown.
	 */
	protected boolean goTopButtonVisible = false;

	protected ListView lvOffers;
	protected JobOfferAbstractAdapter offerAdapter;
	protected View rootView;

	protected View footer;
	protected View infoView;

	/**
	 * Subclasses attach their own item click handling to lvOffers.
	 */
	abstract void setListenerOnListView();

	/**
	 * Written by onScroll and read by onScrollStateChanged to choose between showing and hiding
	 * the button.
	 */
	protected int firstItem = 0;

	public interface OnOfferListener extends AbstractFragment.OnFragmentListener {
		public void onOfferMarkedFav(JobOffer offer);

		public void onOfferUnmarkedFav(JobOffer offer);

		public void onOfferDeleted();

		public void onAllOffersDelete();
	}

	/**
	 * Set in onAttach; startOffer calls it to open the details screen.
	 */
	OnOfferListener mCallback;

	/**
	 * Undoes setLoadInfo; rootView must be a FrameLayout.
	 */
	protected void removeLoadInfo() {
		rootView.findViewById(R.id.fsrl_main_layout).setVisibility(View.VISIBLE);
		if (infoView != null) {
			((FrameLayout) rootView).removeView(infoView);
			infoView = null;
		}
	}

	protected void setFooter(int layoutFooter) {

		// The current footer is removed first, so at most one footer from this method remains.
		if (lvOffers.getFooterViewsCount() > 0) {
			lvOffers.removeFooterView(footer);
		}
		footer = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutFooter, null, false);
		lvOffers.addFooterView(footer);
	}

	/**
	 * Hides the main layout and overlays a single info view. A null message hides the text, and
	 * spinner toggles the progress bar. For example, (null, true) shows only a spinner.
	 */
	protected void setLoadInfo(String message, boolean spinner) {

		rootView.findViewById(R.id.fsrl_main_layout).setVisibility(View.GONE);

		// The previous overlay is removed first so repeated calls replace it instead of stacking
		// views.
		if (infoView != null) {
			((FrameLayout) rootView).removeView(infoView);
			infoView = null;
		}

		infoView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_loading_footer, null, false);

		if (message != null) {
			infoView.findViewById(R.id.MessageText).setVisibility(View.VISIBLE);
			((TextView) infoView.findViewById(R.id.MessageText)).setText(message);
		} else {
			infoView.findViewById(R.id.MessageText).setVisibility(View.GONE);
		}

		if (spinner) {
			infoView.findViewById(R.id.FooterProgressBar).setVisibility(View.VISIBLE);
		} else {
			infoView.findViewById(R.id.FooterProgressBar).setVisibility(View.GONE);
		}

		((FrameLayout) rootView).addView(infoView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnOfferListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnOfferListener");
		}
	}

	/**
	 * Stores the full offer in the CurrentlyDisplayedOffer singleton before launching, so the
	 * details screen can read more than the URL and provider carried in the extras.
	 */
	public void startOffer(JobOffer offer) {
		String url = offer.detailsUrl;
		String provider = offer.provider;
		Intent i = new Intent(getActivity(), OfferDetailsActivity.class);
		i.putExtra("urlString", url);
		i.putExtra("offerProvider", provider);
		i.putExtra("startedByActivity", fragmentType);
		CurrentlyDisplayedOffer cdo = CurrentlyDisplayedOffer.getInstance();
		cdo.setCurrent(offer, getActivity());
		mCallback.onStartActivityWithAnimation(i, AbstractDatabaseActivity.AnimaitonDirection.RightToLeft);
	}

	protected class OnClick implements android.widget.AdapterView.OnItemClickListener {

		int startedBy = fragmentType;

		public OnClick(int fragment) {

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rejects rows past the offers, such as a footer. With 10 offers, position 10 fails 10
			// < 10 and is ignored.
			if (isRightPosition(position)) {
				AnalyticsTracker.sendListItemPressed(getActivity(), getFragmentName(), "oferta", position);
				startOffer(offerAdapter.jobList.get(position));
			}
		}

		private boolean isRightPosition(int position) {
			return offerAdapter.jobList.size() > 0 && position < offerAdapter.jobList.size();
		}
	}

	@Override
	public void onOfferClicked(JobOffer offer, int position) {
		AnalyticsTracker.sendListItemPressed(getActivity(), getFragmentName(), "oferta", position);
		startOffer(offer);
	}

	protected void scrollListUp() {
		// The smooth scroll is followed 300 ms later by setSelection(0), which jumps to the top in
		// case the animation stopped short.
		lvOffers.smoothScrollToPosition(0);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				lvOffers.setSelection(0);
			}
		}, 300);
	}

	private void initGoTopBtn() {
		// Looked up and wired once per view; a retained fragment gets a new layout, and its button,
		// after rotation.
		LinearLayout button = (LinearLayout) rootView.findViewById(R.id.foll_go_top_button);
		// Compared by reference; a new button starts in its layout's default state, so the shown
		// flag is reset and the listener attached again.
		if (goTopButton != button) {
			goTopButton = button;
			goTopButtonVisible = false;
			goTopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollListUp();
					Logger.getInstance().Log(AbstractOffersListFragment.class.getSimpleName(), "click");
				}
			});
		}
	}

	protected void showGoTopButton() {
		initGoTopBtn();
		// The button becomes visible and a 200 ms fade-in runs only when it was hidden.
		if (!goTopButtonVisible) {
			goTopButton.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			animation.setDuration(200);
			goTopButton.startAnimation(animation);
			goTopButtonVisible = true;
		}
	}

	protected void hideGoTopButton() {
		initGoTopBtn();
		// Hides at once, with no animation.
		goTopButton.setVisibility(View.GONE);
		goTopButtonVisible = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
		// initGoTopBtn reads rootView, so scroll callbacks that arrive before the view exists are
		// ignored.
		if (rootView != null) {
			// The button hides as soon as the list reaches the top; showing waits for
			// onScrollStateChanged.
			if (firstVisibleItem == 0) {
				hideGoTopButton();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change shows the button if the list is scrolled away from the first
		// row.
		if (firstItem != 0) {
			showGoTopButton();
		} else {
			hideGoTopButton();
		}
	}
}
