/*
 * Search-results adapter whose favourite checkbox writes its state straight into the offer's
 * isFavourite flag and, when shown in a SearchResultFragment, forwards the change there. Clicks
 * are also reported through the shared analytics listener.
 */
package pl.ixdavex.pracacom.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;

import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.ui.fragments.SearchResultFragment;

public class JobOfferSearchAdapter extends JobOfferAbstractAdapter {
    int lastDisplayedPosition = -1;

    public JobOfferSearchAdapter(Context context, int layoutResourceId,
                                 ArrayList<JobOffer> listData, AbstractFragment parent) {
        super(context, layoutResourceId, listData);
        this.parentFragment = parent;
    }

    @Override
    public void setFavouriteCBChangeListener(CheckBox cb, int position, View convertView, ViewGroup parent) {
        // A new listener is made on each bind so that it holds the position of the offer the row
        // now shows.
        cb.setOnCheckedChangeListener(new OnCheckBoxChangeListener(position));
        cb.setOnClickListener(new OnCheckBoxClickListener());
    }

    private class OnCheckBoxChangeListener implements OnCheckedChangeListener {
        private int position;

        public OnCheckBoxChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The offer is updated even when the parent is not a SearchResultFragment; only the
            // forwarding depends on the parent type.
            jobList.get(position).isFavourite = isChecked;
            if (parentFragment instanceof SearchResultFragment) {
                ((SearchResultFragment) parentFragment).setFavourite(jobList
                        .get(position), isChecked);
            }
        }
    }

}
