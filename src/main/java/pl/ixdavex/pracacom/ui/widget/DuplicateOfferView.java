/*
 * Shows one duplicate job offer as a row with its name and provider, and forwards taps on the
 * row's main layout to the parent fragment through DuplicateListener. The fragment is cast at
 * construction, so a host that does not implement the interface fails immediately. setOffer stores
 * the offer and position that the click reports, so it must run before the row can be tapped.
 */
package pl.ixdavex.pracacom.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;

/**
 * It is a single offer view in duplicate offers group
 * 
 */
public class DuplicateOfferView extends LinearLayout implements View.OnClickListener {
	private DuplicateListener mCallback;
	private Context context;
	private RelativeLayout mainLayout;
	private TextView tvJob;
	private TextView tvSrc;
	JobOffer offer;
	int position;

	public DuplicateOfferView(Context context, Fragment parentFragment) {
		super(context, null);
		this.context = context;
		try {
			// Rethrowing with the fragment's name makes the missing interface obvious at
			// construction instead of at the first tap.
			mCallback = (DuplicateListener) parentFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(parentFragment.toString() + " must implement DuplicateListener");
		}
		init();
	}

	public void setOffer(JobOffer offer, int position) {
		this.offer = offer;
		this.position = position;
		// The name and provider text views are made visible only once an offer is bound.
		tvJob.setText(offer.name);
		tvSrc.setText(offer.provider);
		tvJob.setVisibility(View.VISIBLE);
		tvSrc.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The position reported is the one given to setOffer, which the group passes as its own
		// list position, not the duplicate's index.
		mCallback.onOfferClicked(offer, position);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated row becomes a child of this LinearLayout and
		// findViewById below searches it.
		inflater.inflate(R.layout.list_item_duplicate_offer, this, true);

		tvJob = (TextView) findViewById(R.id.lido_textViewJob);
		tvSrc = (TextView) findViewById(R.id.lido_textViewSrc);
		mainLayout = (RelativeLayout) findViewById(R.id.lido_main_layout);
		mainLayout.setOnClickListener(this);
	}

	public interface DuplicateListener {
		public void onOfferClicked(JobOffer offer, int possition);
	}

}
