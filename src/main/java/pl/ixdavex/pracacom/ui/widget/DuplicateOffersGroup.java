/*
 * Shows an expandable group of duplicates for one job offer below a header whose tap toggles the
 * list. setDuplicates binds an offer, restores its expanded or collapsed state from
 * offer.showDuplicates, and fills offersLayout by rebinding existing DuplicateOfferView children
 * before creating new ones, so one group can be reused for different offers. The expanded flag
 * lives on the offer rather than on this view, so rebinding shows each offer's own state. Both
 * arrow images always switch together between up and down.
 */
package pl.ixdavex.pracacom.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;

/**
 * Container for duplicate offer group
 * 
 */
public class DuplicateOffersGroup extends LinearLayout implements View.OnClickListener {

	private LinearLayout mainLayout;
	private RelativeLayout showDuplicatesLayout;
	private LinearLayout offersLayout;
	private ImageView arrow1;
	private ImageView arrow2;
	private Context context;
	private Fragment parentFragment;
	private boolean showDuplicates;
	JobOffer offer;
	int position;

	public DuplicateOffersGroup(Context context, Fragment parentFragment) {
		super(context, null);
		this.context = context;
		this.parentFragment = parentFragment;
		init();
	}

	private void init() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_duplicates_group, this, true);

		showDuplicatesLayout = (RelativeLayout) findViewById(R.id.vdg_show_duplicates);
		offersLayout = (LinearLayout) findViewById(R.id.vdg_offers_layout);
		mainLayout = (LinearLayout) findViewById(R.id.vdg_main_layout);

		arrow2 = (ImageView) findViewById(R.id.vdg_arrow2);
		arrow1 = (ImageView) findViewById(R.id.vdg_arrow1);
		showDuplicatesLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Toggle duplicate offers visibility
		if (offer.showDuplicates) {
			// Writing the state back to the offer keeps it correct when this group is later
			// rebound to the same offer.
			offer.showDuplicates = false;
			offersLayout.setVisibility(View.GONE);
			arrowsDown();
		} else {
			offer.showDuplicates = true;
			offersLayout.setVisibility(View.VISIBLE);
			// Only expanding is animated; collapsing hides the list at once.
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			offersLayout.startAnimation(animation);
			arrowsUp();
		}
	}

	/**
	 * Must be called before the header can be tapped, because onClick reads this.offer.
	 */
	public void setDuplicates(JobOffer offer, int position) {
		this.offer = offer;
		this.position = position;
		if (!offer.showDuplicates) {
			offersLayout.setVisibility(View.GONE);
			arrowsDown();
		} else {
			offersLayout.setVisibility(View.VISIBLE);
			arrowsUp();
		}
		// Reuse duplicate offer view
		for (int i = 0; i < offersLayout.getChildCount(); i++) {
			// Hiding every child first leaves unused rows hidden. Example: five rows from a
			// previous offer and two new duplicates rebind and show rows 0 and 1, while rows 2 to
			// 4 stay GONE.
			offersLayout.getChildAt(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < offer.duplicates.size(); i++) {
			DuplicateJobOffer djo = offer.duplicates.get(i);
			// New rows are created only when the list is longer than any earlier one; an added
			// view is visible by default.
			if (i < offersLayout.getChildCount()) {
				((DuplicateOfferView) offersLayout.getChildAt(i)).setOffer(djo, position);
				offersLayout.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				DuplicateOfferView dov = new DuplicateOfferView(context, parentFragment);
				// Every row receives the group's position, so a tap on any duplicate reports the
				// parent offer's position.
				dov.setOffer(djo, position);
				offersLayout.addView(dov);
			}
		}

	}

	private void arrowsUp() {
		arrow1.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
		arrow2.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
	}

	private void arrowsDown() {
		arrow1.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
		arrow2.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
	}

}
