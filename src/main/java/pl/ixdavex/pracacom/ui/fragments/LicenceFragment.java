/*
 * Static screen: it inflates the licence layout, reports a fixed screen name and ignores any
 * searches passed to it.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.SearchEntity;

/**
 * Licences of the libraries the app ships, shown inside the About screen.
 */
public class LicenceFragment extends AbstractFragment {

	/**
	 * Returned by getFragmentName as this screen's name.
	 */
	private static final String FRAGMENT_NAME = "Ekran licencji";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_licence_layout, container, false);
	}

	@Override
	public String getFragmentName() {
		return FRAGMENT_NAME;
	}

	/**
	 * This screen shows no searches, so the list is ignored.
	 */
	@Override
	public void setSearches(ArrayList<SearchEntity> searches) {

	}
}
