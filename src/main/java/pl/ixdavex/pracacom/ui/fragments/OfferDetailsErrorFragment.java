/*
 * Shows an error screen in place of an offer's details and lets the user retry. newInstance stores
 * the offer URL and the original fragment kind in the arguments, and onCreateView reads them back.
 * The button then builds a new details fragment of that kind and asks the hosting activity to show
 * it without animation.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.OfferDetailsActivity;

public class OfferDetailsErrorFragment extends AbstractOfferDetailsFragment implements View.OnClickListener{

	private LinearLayout llRefreshButton;
	
	private static final String FRAGMENT_NAME = "Ekran szczegolowych informacji o ofercie - Error";
	
	private OfferDetailsActivity.FragmentsEnum originalFragmentEnum;
	private String originalFragmentUrl; 
	
	
    public static OfferDetailsErrorFragment newInstance(OfferDetailsActivity.FragmentsEnum originalFragmentEnum, String offerUrl) {
    	OfferDetailsErrorFragment fragment = new OfferDetailsErrorFragment();
        
        Bundle bundle = new Bundle();
        // These keys must match the ones read in onCreateView.
        bundle.putString("urlString", offerUrl);
        bundle.putSerializable("fragmentEnum", originalFragmentEnum);
        fragment.setArguments(bundle);
        
        return fragment;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_offer_error_layout, container, false);

		llRefreshButton = (LinearLayout)rootView.findViewById(R.id.oel_lay_btn_open_in_wv);
		llRefreshButton.setOnClickListener(this);
		
		Bundle bundle = getArguments();
		// Any failure reading the arguments is swallowed, leaving the URL and the kind null.
		try {
			originalFragmentUrl = bundle.getString("urlString");
			originalFragmentEnum = (OfferDetailsActivity.FragmentsEnum) bundle.getSerializable("fragmentEnum");
		} catch (Exception e) { }
		
		return rootView;
	}
	
	@Override
	public String getFragmentName() {
		return FRAGMENT_NAME;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == llRefreshButton.getId()) {
			AbstractOfferDetailsFragment originFragment;
			// Any kind other than PRACUJ, including null, retries through OfferDetailsWVFragment.
			if (originalFragmentEnum == OfferDetailsActivity.FragmentsEnum.PRACUJ) {
				originFragment = OfferDetailsPracujFragment.newInstance(originalFragmentUrl);
			} else {
				originFragment = OfferDetailsWVFragment.newInstance(originalFragmentUrl);
			}
			mCallback.onStartFragmentNoAnimation(originFragment);
		}
	}

	@Override
	public void setSearches(ArrayList<SearchEntity> searcher) {
		// DO NOTHING
	}
}
