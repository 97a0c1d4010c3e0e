/*
 * Shows the details of one job offer fetched by id from a web service, and lets the user open the
 * offer in a WebView or in the external Pracuj.pl app. The id comes from newInstance, which keeps
 * only the text after the last comma of the given URL. From onResume to onPause a local receiver
 * listens for "WSresponseEvent". It requests the offer through WSIntentService when none is
 * cached, otherwise it redraws the cached one. The receiver parses the reply into the shared offer
 * field and either fills the views or shows the expired message. An empty reply hands over to an
 * error fragment instead.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.PracujOfferDetails;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.ui.OfferDetailsActivity;
import pl.ixdavex.pracacom.util.AppInstalledChecker;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.jsonparser.PracujOfferParser;
import pl.ixdavex.pracacom.webservice.WSHelper;
import pl.ixdavex.pracacom.webservice.WSIntentService;

public class OfferDetailsPracujFragment extends AbstractOfferDetailsFragment implements View.OnClickListener {

	/**
	 * Inflated in onCreateView; every view lookup in this fragment, including scroll_view_offer
	 * and main_layout, goes through it.
	 */
	private View rootView;
	/**
	 * Compared against the leading number of the installed app's versionName parsed as a double,
	 * so "2.1" (2.1) passes and "2.03.1" reads as 2.03.
	 */
	private static final Double PRACUJ_PL_MIN_VER = 2.03;
	private static final String FRAGMENT_NAME = "Ekran szczegolowych informacji o ofercie - PracujPl";
	private String urlID;
	/**
	 * Created in onCreateView, registered in onResume and unregistered in onPause, so replies are
	 * only handled while the fragment is resumed.
	 */
	private BroadcastReceiver broadcastReceiver;
	private TextView tvJobTitle;
	private TextView tvCompanyName;
	private TextView tvExpDate;
	private TextView tvEmploymentType;
	private TextView tvLocalization;
	private WebView wvOfferDesc;
	private LinearLayout layoutBtnWV, layoutBtnPracuj, progressLayout;
	/**
	 * Stays null until the first reply is parsed; once set, onResume redraws it instead of sending
	 * another request.
	 */
	private PracujOfferDetails offer;
	/**
	 * Guards the fade-in so the offer animates only the first time it is shown by this fragment
	 * instance, not on every onResume or after a cancelled app launch.
	 */
	private boolean dataLoadedToWebView = false;

	Animation showOfferAnimation;

	public static OfferDetailsPracujFragment newInstance(String urlString) {

		OfferDetailsPracujFragment f = new OfferDetailsPracujFragment();
		Bundle args = new Bundle();
		// get offer id
		String[] parsedUrl = urlString.split(",");
		// Keeps the last comma-separated piece, so "a,b,12345" gives "12345"; a string with no
		// comma is kept whole.
		urlString = parsedUrl[parsedUrl.length - 1];

		args.putString("urlString", urlString);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loaded once per fragment instance and reused by hideProgressBarAndShowOffer.
		showOfferAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_offer_pracuj_layout, container, false);

		progressLayout = (LinearLayout) rootView.findViewById(R.id.loading_indicator);
		broadcastReceiver = new MyBroadcastReceiver();

		tvJobTitle = (TextView) rootView.findViewById(R.id.tv_job_title);
		tvCompanyName = (TextView) rootView.findViewById(R.id.tv_company_name);
		tvExpDate = (TextView) rootView.findViewById(R.id.tv_exp_date);
		tvEmploymentType = (TextView) rootView.findViewById(R.id.tv_employment_type);
		tvLocalization = (TextView) rootView.findViewById(R.id.tv_localization_address);

		wvOfferDesc = (WebView) rootView.findViewById(R.id.wv_offer_desrc);
		wvOfferDesc.setFocusable(false);

		layoutBtnWV = (LinearLayout) rootView.findViewById(R.id.lay_btn_open_in_wv);
		layoutBtnPracuj = (LinearLayout) rootView.findViewById(R.id.lay_btn_open_in_pracuj);
		layoutBtnPracuj.setOnClickListener(this);
		layoutBtnWV.setOnClickListener(this);

		urlID = getArguments().getString("urlString");

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filters = new IntentFilter();
		filters.addAction("WSresponseEvent");

		// Registration comes before getOffer sends the request, so a reply broadcast arriving
		// while resumed has a receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filters);

		// With a cached offer, offerInfoParsed decides between the full view and the expired
		// message, exactly as the receiver does for a fresh reply.
		if (offer == null) {
			getOffer();

		} else {
			if (offer.offerInfoParsed) {
				loadOfferToView();
			} else {
				loadNoOfferInfo();
			}
		}

		// chowamy klawiature
		rootView.findViewById(R.id.main_layout).requestFocus();
	}

	/**
	 * Used when the parser reports offerInfoParsed false. It hides every detail field, both icons,
	 * both buttons and the WebView, then reuses the title view to show the offer_expired string.
	 */
	private void loadNoOfferInfo() {
		String message = getActivity().getResources().getString(R.string.offer_expired);

		rootView.findViewById(R.id.scroll_view_offer).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.fopl_employmen_icon).setVisibility(View.GONE);
		rootView.findViewById(R.id.fopl_location_icon).setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		layoutBtnPracuj.setVisibility(View.GONE);
		layoutBtnWV.setVisibility(View.GONE);
		wvOfferDesc.setVisibility(View.GONE);
		tvExpDate.setVisibility(View.GONE);
		tvCompanyName.setVisibility(View.GONE);
		tvLocalization.setVisibility(View.GONE);
		tvEmploymentType.setVisibility(View.GONE);
		tvJobTitle.setText(message);
		tvJobTitle.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideProgressBarAndShowOffer() {
		progressLayout.setVisibility(View.GONE);
		rootView.findViewById(R.id.scroll_view_offer).setVisibility(View.VISIBLE);
		if (!dataLoadedToWebView) {
			rootView.findViewById(R.id.scroll_view_offer).startAnimation(showOfferAnimation);
			dataLoadedToWebView = true;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	private void loadOfferToView() {

		wvOfferDesc.loadDataWithBaseURL(null, offer.offerDescription, "text/html", "utf-8", null);

		// setLayerType exists only from API 11, hence the version check and the @TargetApi
		// annotation on this method.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			rootView.findViewById(R.id.scroll_view_offer).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			wvOfferDesc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		wvOfferDesc.setBackgroundColor(Color.TRANSPARENT);

		tvJobTitle.setText(offer.jobTitle);
		tvCompanyName.setText(offer.company.name);

		tvLocalization.setText(offer.getLocation());

		// wypelnienie danych w polu 'typ zatrudnienia'
		StringBuilder employmentBuilder = new StringBuilder();
		employmentBuilder.append(getActivity().getResources().getString(R.string.employment_type) + " ");
		// Joins the names after the label with ", ", so types A and B give "<label> A, B"; an
		// empty list leaves only the label and a space.
		for (int i = 0; i < offer.employmentTypes.size(); i++) {
			if (i > 0) {
				employmentBuilder.append(", ");
			}
			employmentBuilder.append(offer.employmentTypes.get(i).name);
		}
		tvEmploymentType.setText(employmentBuilder);

		// wypelnienie danych w polu "data zakonczenia"
		String expDate = " " + offer.getDateWithoutHour(offer.expirationDate);
		// For an inactive offer the computed date is dropped and only the offer_expired text is
		// shown.
		if (offer.isActive) {
			tvExpDate.setText(getActivity().getResources().getString(R.string.expiration_date) + expDate);
		} else {
			tvExpDate.setText(getActivity().getResources().getString(R.string.offer_expired));
		}

		hideProgressBarAndShowOffer();
	}

	/**
	 * Hides the offer and shows the progress bar, then sends the request through WSHelper with the
	 * application context. The answer comes back later as a "WSresponseEvent" broadcast to
	 * MyBroadcastReceiver.
	 */
	private void getOffer() {
		showProgressBar();
		Intent intent = new Intent(getActivity(), WSIntentService.class);
		intent.putExtra("offerId", urlID);
		intent.putExtra("action_type", WSIntentService.GET_PRACUJ_OFFER_DETAILS);

		WSHelper wsHelper = WSHelper.getInstance();
		wsHelper.sendRequest(getActivity().getApplicationContext(), intent);
	}

	private void showProgressBar() {
		rootView.findViewById(R.id.scroll_view_offer).setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Handles the web service reply carried in the "responseFromWs" extra. A non-null reply is
	 * parsed and stored in offer. A null reply replaces this screen with an error fragment built
	 * from PRACUJ and urlID.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.getInstance().Log(getClass().getSimpleName(), "intentAction: " + intent.getAction());

			if (intent.getAction().equals("WSresponseEvent")) {
				String resp = intent.getExtras().getString("responseFromWs");

				if (resp != null) {

					PracujOfferParser pop = new PracujOfferParser();
					Logger.getInstance().Log(getClass().getSimpleName(), "resp: " + resp);

					offer = pop.parseResponse(resp);

					if (offer.offerInfoParsed) {
						loadOfferToView();
					} else {
						loadNoOfferInfo();
					}
				} else {
					AbstractOfferDetailsFragment fragment = OfferDetailsErrorFragment.newInstance(
							OfferDetailsActivity.FragmentsEnum.PRACUJ, urlID);
					mCallback.onStartFragmentNoAnimation(fragment);
				}
			}
		}
	}

	@Override
	public String getFragmentName() {
		return FRAGMENT_NAME;
	}

	@Override
	public void onClick(View v) {

		// The views are told apart by comparing their ids with the two button layouts.
		if (v.getId() == layoutBtnWV.getId()) {

			// Opens the offer's own URL, offer.offerUrlName, in the WebView fragment.
			AbstractOfferDetailsFragment fragment = OfferDetailsWVFragment.newInstance(offer.offerUrlName);
			mCallback.onStartFragment(fragment);

		} else if (v.getId() == layoutBtnPracuj.getId()) {

			RunPracujTask rpt = new RunPracujTask();
			// The progress bar stays visible until RunPracujTask.onPostExecute either leaves the
			// screen or restores the offer on the low-version path.
			showProgressBar();
			rpt.execute("");
		}
	}

	@Override
	public void setSearches(ArrayList<SearchEntity> searcher) {

	}

	/**
	 * doInBackground checks off the UI thread whether the app is installed and stores the answer
	 * in isInstalled. onPostExecute then reads it on the UI thread to choose between launching the
	 * app and opening its store page.
	 */
	protected class RunPracujTask extends AsyncTask<String, Void, String> {

		boolean isInstalled = false;

		public RunPracujTask() {
		}

		@Override
		protected String doInBackground(String... params) {

			AppInstalledChecker aic = new AppInstalledChecker(getActivity());
			String pracujPackage = getActivity().getResources().getString(R.string.pracuj_app_package);
			isInstalled = aic.isAppInstalled(pracujPackage);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String pracujPackage = getActivity().getResources().getString(R.string.pracuj_app_package);
			if (isInstalled) {
				try {
					PackageInfo pInfo = getActivity().getApplicationContext().getPackageManager()
							.getPackageInfo(pracujPackage, 0);
					// Only the leading number counts, so "2.03.1" or "2.05-beta" read as 2.03 and 2.05.
					double appVerDouble = Double.parseDouble(pInfo.versionName.replaceFirst("^(\\d+(\\.\\d+)?).*", "$1"));

					Logger.getInstance().Log(OfferDetailsPracujFragment.class.getSimpleName(),
							"Pracuj.pl version = " + appVerDouble);

					// Versions below the minimum, for example "2.02" reading as 2.02, show the
					// low_pracuj_version toast and bring the offer view back.
					if (appVerDouble >= PRACUJ_PL_MIN_VER) {
						Intent launchIntent = Intent.parseUri("pracuj://" + urlID, Intent.URI_INTENT_SCHEME);
						mCallback.onStartActivityWithAnimation(launchIntent,
								AbstractDatabaseActivity.AnimaitonDirection.RightToLeft);
					} else {
						String error = getResources().getString(R.string.low_pracuj_version);
						Toast.makeText(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT).show();
						hideProgressBarAndShowOffer();
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pracujPackage));
				mCallback.onStartActivityWithAnimation(launchIntent,
						AbstractDatabaseActivity.AnimaitonDirection.RightToLeft);
			}

		}

	}

}
