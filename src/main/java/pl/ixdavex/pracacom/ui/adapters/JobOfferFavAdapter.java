/*
 * Adapter for the favourites list in which unchecking an offer's favourite box asks for
 * confirmation before the offer is removed. A confirmed dialog calls deleteFavOffer, which tells
 * the FavouriteFragment to delete the favourite, fades out the checkbox and plays a slide-out
 * animation on the row; when that animation ends, the offer is removed from jobList and the
 * fragment updates its rows. Each of the three animations is a single instance shared by all rows,
 * and delPosition carries the row being deleted from deleteFavOffer to the animation listener.
 * With disableDeletion the box is simply turned back on.
 */
package pl.ixdavex.pracacom.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.ui.fragments.FavouriteFragment;
import pl.ixdavex.pracacom.ui.widget.AlertDialog;

public class JobOfferFavAdapter extends JobOfferAbstractAdapter {
    private boolean areEnabled;

    /**
     * Field initialisers run after the superclass constructor, so getContext already returns the
     * adapter's context here.
     */
    final Animation animation = AnimationUtils.loadAnimation(getContext(),
            R.anim.slide_out_left);
    final Animation entryAnimation = AnimationUtils.loadAnimation(getContext(),
            R.anim.fade_in);
    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
            R.anim.fade_out);

    int layoutResourceId;
    int lastDisplayedPosition = -1;
    /**
     * Set when a deletion starts and read when the slide-out animation ends; it is an index into
     * jobList.
     */
    int delPosition;

    JobOfferAbstractAdapter thisAdapater;
    DeleteAnimationListener delAnimListener;

    public JobOfferFavAdapter(Context context,
                              int layoutResourceId, ArrayList<JobOffer> listData,
                              AbstractFragment parentFragment) {
        super(context, layoutResourceId, listData);
        this.parentFragment = parentFragment;
        this.layoutResourceId = layoutResourceId;
        this.thisAdapater = this;

        //listener for delete animation
        delAnimListener = new DeleteAnimationListener();

        // Every slide-out animation reports to this one listener, which finishes the deletion.
        animation.setAnimationListener(delAnimListener);
        fadeOutAnimation.setDuration(400);

        enableDeletion();
    }

    public void enableDeletion() {
        areEnabled = true;
    }

    public void disableDeletion() {
        areEnabled = false;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    private void deleteFavOffer(final int position, View convertView, ViewGroup parent) {
        // Deletion only works inside a FavouriteFragment; any other parent leads to the
        // ClassCastException below.
        if (parentFragment instanceof FavouriteFragment) {
            delPosition = position;
            ((FavouriteFragment) parentFragment).delFavourite(
                    jobList.get(position), position);

            // The checkbox is taken from the ViewHolder of the row captured when the listener was
            // created.
            final View favCheck = ((ViewHolder) convertView.getTag()).favourite;

            fadeOutAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    favCheck.setEnabled(true);
                }
            });
            // The checkbox stays disabled while it fades out and is re-enabled when the fade ends,
            // so it cannot be toggled again during the deletion.
            favCheck.setEnabled(false);
            favCheck.startAnimation(fadeOutAnimation);

            // The row is rebound for this position before the slide-out starts, so the animated
            // view shows the offer being deleted.
            View view = getView(position, convertView, parent);
            view.startAnimation(animation);
        } else {
            throw new ClassCastException(
                    "Parent Fragment is not insance of FavouriteFragment");
        }
    }

    /**
     * Helper Class that handles events from checkBox "fav"
     */
    private class OnCheckBoxChangeListener implements OnCheckedChangeListener {
        private int position;
        private View convertView;
        private ViewGroup parent;

        public OnCheckBoxChangeListener(int position, View convertView, ViewGroup parent) {
            this.position = position;
            this.convertView = convertView;
            this.parent = parent;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only a change to unchecked while deletion is enabled opens the dialog; with deletion
            // disabled the box is just turned back on.
            if (!isChecked && areEnabled) {
                showOfferDeleteDialog(buttonView);
            }
            // the box stays checked until the deletion is confirmed
            buttonView.setChecked(true);
        }

        private void showOfferDeleteDialog(CompoundButton buttonView) {

            DeleteDialogListener deleteDialogListener = new DeleteDialogListener(position, convertView, parent);
            String message = buttonView.getContext().getResources().getString(R.string.are_you_sure_to_delete_offer);
            String yes = buttonView.getContext().getResources().getString(R.string.yes);
            String no = buttonView.getContext().getResources().getString(R.string.no);

            AlertDialog ad = new AlertDialog(context);
            ad.setNegativeBtn(no, deleteDialogListener);
            ad.setPositiveBtn(yes, deleteDialogListener);
            ad.setMessage(message);
            ad.show();
        }

    }


    private class DeleteAnimationListener implements AnimationListener {

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Runs after the row has slid out; removing at delPosition shifts later offers down by
            // one, so deleting position 2 of five leaves positions 0 to 3.
            jobList.remove(delPosition);
            if (parentFragment instanceof FavouriteFragment) {
                ((FavouriteFragment) parentFragment).updateRows(delPosition);
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // The fragment's list is disabled while the row animates.
            if (parentFragment instanceof FavouriteFragment) {
                ((FavouriteFragment) parentFragment).disableFavouriteList();
            }
        }

    }

    /**
     * Helper Class that handles click events from Alert dialog
     */
    private class DeleteDialogListener implements DialogInterface.OnClickListener {

        private int position;
        private View convertView;
        private ViewGroup parent;

        public DeleteDialogListener(int position, View convertView, ViewGroup parent) {
            this.position = position;
            this.convertView = convertView;
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button starts deletion; any other button leaves the offer and its
            // checked box as they are.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    deleteFavOffer(position, convertView, parent);
                    break;
            }
        }
    }

    /**
     * setFavouriteCBChangeListener is adapter specific. In FavAdapter we
     * attach OnCheckBoxChangeListener which shows dialog.
     */
    public void setFavouriteCBChangeListener(CheckBox cb, int position,
                                             View convertView, ViewGroup parent) {
        // New listeners are made on each bind and capture this row's position and convertView,
        // which the dialog and deleteFavOffer use later.
        cb.setOnCheckedChangeListener(new OnCheckBoxChangeListener(position, convertView, parent));
        cb.setOnClickListener(new OnCheckBoxClickListener());
    }


}
