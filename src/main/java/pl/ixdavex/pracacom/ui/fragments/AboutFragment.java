/*
 * Builds the about screen: a version line read from the package manager, and a list of five
 * entries. Four entries launch an Intent (share email, bug report email, store search, terms page)
 * and one opens LicenceFragment. The base class's item click handler passes the row position to
 * the matching ListItem, whose listener routes the action through the host activity. All Intents
 * are built once when the view is created, not when a row is clicked.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.adapters.AboutItemAdapter;
import pl.ixdavex.pracacom.ui.adapters.SimpleListItem;

public class AboutFragment extends AbstractListFragment {

	/**
	 * Returned by getFragmentName and sent to analytics as the screen name.
	 */
	private static final String FRAGMENT_NAME = "Ekran \"O aplikacji\"";
	private static final String BUG_REPORT_EMAIL = "support@example.com";

	TextView tvAppVersion;

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view fields must be assigned before prepareAppVersionTV and prepareList use them.
		rootView = inflater.inflate(R.layout.fragment_about_layout, container, false);
		tvAppVersion = (TextView) rootView.findViewById(R.id.fal_tv_app_version);
		listAbout = (ListView) rootView.findViewById(R.id.fal_lv_options);

		prepareAppVersionTV();
		prepareList();
		return rootView;
	}

	private void prepareAppVersionTV() {
		// If the package lookup fails, this stays empty and the text shows only the label and a
		// trailing space.
		String appVersionStr = "";
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			appVersionStr = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String strAppVersion = getString(R.string.app_version) + " " + appVersionStr;
		tvAppVersion.setText(strAppVersion);
	}

	private void prepareList() {
		// Rebuilt on each onCreateView; the click handler indexes it by row position, so its order
		// must match the adapter's rows.
		options = new ArrayList<SimpleListItem>();
		options.add(new ListItem(getString(R.string.app_share), true, new ActivityListener(createRecomnedationEmail())));

		options.add(new ListItem(getString(R.string.report_error), true,
				new ActivityListener(createErrorRaportEmail())));

		options.add(new ListItem(getString(R.string.other_apps), true, new ActivityListener(createOtherPracujAppIntent())));

		options.add(new ListItem(getString(R.string.terms), true, new ActivityListener(createTermsIntent())));

		// FragmentListener creates the class by reflection and shows it only when it is a
		// LicenceFragment.
		options.add(new ListItem(getString(R.string.licenses), true, new FragmentListener(LicenceFragment.class)));

		listAbout.setAdapter(new AboutItemAdapter(getActivity(), options));
		listAbout.setOnItemClickListener(new onClick());

	}

	protected Intent createErrorRaportEmail() {
		String subject = getString(R.string.app_bug_mail_subject);
		String message = getString(R.string.app_bug_mail_text);
		return createEmailIntent(BUG_REPORT_EMAIL, subject, message);
	}

	protected Intent createOtherPracujAppIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher"));
	}

	protected Intent createRecomnedationEmail() {
		String subject = getString(R.string.app_recomend_mail_subject);
		String message = getString(R.string.app_recomend_mail_text);
		return createEmailIntent("", subject, message);
	}

	/**
	 * The mailto URI carries the subject and body as query parameters. For example, ("", "S", "B")
	 * gives "mailto:?subject=S&body=B", so the recommendation email leaves the recipient for the
	 * user to fill in.
	 */
	protected Intent createEmailIntent(String email, String title, String message) {

		String uriText = "mailto:" + email + "?subject=" + title + "&body=" + message;
		Uri uri = Uri.parse(uriText);
		// ACTION_SENDTO with mailto data offers the intent only to apps that handle mailto links.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		emailIntent.setData(uri);

		return emailIntent;
	}

	protected Intent createTermsIntent() {
		// The terms address comes from a string resource.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_url)));
	}

	@Override
	public void setSearches(ArrayList<SearchEntity> searcher) {

	}

	@Override
	public String getFragmentName() {
		return FRAGMENT_NAME;
	}
}
