/*
 * Displays a web page for an offer in a zoomable WebView and switches to an error fragment if
 * loading fails. newInstance stores the URL in the arguments, and onCreateView configures the
 * WebView and starts loading it. OfferWebViewClient shows the progress layout while each page
 * loads and decides the WebView's visibility when it finishes. The host can route back presses
 * through tryWebViewGoBack.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.OfferDetailsActivity;
import pl.ixdavex.pracacom.util.Logger;

public class OfferDetailsWVFragment extends AbstractOfferDetailsFragment{
	
	WebView myWebView;
	LinearLayout progressBarlayout;
	private static final String FRAGMENT_NAME = "Ekran szczegolowych informacji o ofercie - WebView";
	
	public static OfferDetailsWVFragment newInstance(String urlString) {
		
		OfferDetailsWVFragment f = new OfferDetailsWVFragment();
	 	Bundle args = new Bundle();
	    args.putString("urlString", urlString);
	    f.setArguments(args);
	
	    return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_offer_webview_layout, container, false);
		
		progressBarlayout = (LinearLayout) rootView.findViewById(R.id.loading_indicator);
		String url = getArguments().getString("urlString");
		
		myWebView = (WebView) rootView.findViewById(R.id.offerWebView);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setSupportZoom(true);
		
		myWebView.setWebViewClient(new OfferWebViewClient());
		myWebView.loadUrl(url);
	
		return rootView;
	}
	
	/**
	 * Returns true when the WebView had history and went back one page. Otherwise it asks the
	 * callback to leave the fragment and returns false.
	 */
	public boolean tryWebViewGoBack() {
		
		boolean result = true;
		
		if(myWebView.canGoBack()) {
			
			myWebView.goBack();
		}
		else {
			
			mCallback.onBackFromFragment();
			result = false;
		}
		
		return result;
	}
	
	private class OfferWebViewClient extends WebViewClient {
		
		/**
		 * Set to false by the first load error and never reset, so every later finished page keeps
		 * the WebView hidden.
		 */
		boolean noError = true;
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.getInstance().Log(this.getClass().getSimpleName(), "loaded: " + url);

			progressBarlayout.setVisibility(View.GONE);
			
			if(noError == true) {
				
				myWebView.setVisibility(View.VISIBLE);
			}
			else {
				
				myWebView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			Logger.getInstance().Log(this.getClass().getSimpleName(), "error: " + errorCode);
			
			noError = false;
			
			// Shows the error fragment for the URL that failed, tagged as WEBVIEW.
			AbstractOfferDetailsFragment fragment = OfferDetailsErrorFragment.newInstance(OfferDetailsActivity.FragmentsEnum.WEBVIEW, failingUrl);
			mCallback.onStartFragmentNoAnimation(fragment);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBarlayout.setVisibility(View.VISIBLE);
			myWebView.setVisibility(View.GONE);
			Logger.getInstance().Log(this.getClass().getSimpleName(), url);
			super.onPageStarted(view, url, favicon);
		}
		
	}
	
	@Override
	public String getFragmentName() {
		// Appends the provider reported by the host callback to the fixed screen name.
		return FRAGMENT_NAME + ": " + mCallback.getProvider();
	}
	
	@Override
	public void setSearches(ArrayList<SearchEntity> searcher) {
		
	}
}
