/*
 * Shows the user's favourite job offers, reloading them from the hosting database activity each
 * time the fragment resumes and keeping the options menu in step with whether any favourites
 * exist. onResume starts a LoadListTask that either builds a new adapter on the first load or
 * compares the stored favourites with the adapter's list on later loads, then finishes on the UI
 * thread through setAdapter or updateRows. While resumed, a local broadcast receiver handles
 * remove-all (slide-out animation, then clear) and remove-one actions. The menu offers deleting
 * all favourites after a confirmation dialog, and mailing them, where a background task formats
 * the text and then opens a mail chooser.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.search.SearchEntity;
import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.ui.MainActivity;
import pl.ixdavex.pracacom.ui.adapters.JobOfferFavAdapter;
import pl.ixdavex.pracacom.ui.widget.AlertDialog;
import pl.ixdavex.pracacom.util.Formatter;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

public class FavouriteFragment extends AbstractOffersListFragment {

    /**
     * Intent actions matched by MyBroadcastReceiver, which is registered only between onResume and
     * onPause.
     */
    public static final String BROADCAST_ACTION_REMOVE_ALL = "removeAll";
    public static final String BROADCAST_ACTION_REMOVE_ONE = "removeOne";

    /**
     * Current load task; onPause cancels it and clears the field so the next onResume creates a
     * fresh one.
     */
    private LoadListTask loadTask;
    private PrepareMailTask prepareMailTask;
    /**
     * Progress dialog shown while PrepareMailTask runs; that task's onPostExecute closes it.
     */
    private AlertDialog mailDialogBuilder;

    /**
     * Loaded once in onCreate and reused for every remove-all broadcast; its listener is replaced
     * on each use.
     */
    Animation removeAllAnimation;

    private static final String FRAGMENT_NAME = "Ekran ulubionych";
    MyBroadcastReceiver broadcastReceiver;

    /**
     * Read by onPrepareOptionsMenu to show or hide both the delete and the mail items; set by
     * updateActionItemsVisibility.
     */
    public boolean deleteActionItemVisible;

    public static FavouriteFragment newInstance() {
        return new FavouriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the general offer list layout and hides its found and all offer counters, which
        // this screen does not fill.
        rootView = inflater.inflate(R.layout.fragment_offer_list_layout, container, false);
        rootView.findViewById(R.id.textViewFoundOffers).setVisibility(View.GONE);
        rootView.findViewById(R.id.textViewAllOffers).setVisibility(View.GONE);
        rootView.findViewById(R.id.textViewAllOffersTitle).setVisibility(View.GONE);
        rootView.findViewById(R.id.textViewFoundOffersTitle).setVisibility(View.GONE);

        lvOffers = (ListView) rootView.findViewById(R.id.listViewJobOffers);
        // A retained fragment keeps its adapter when its view is rebuilt after rotation.
        lvOffers.setAdapter(offerAdapter);

        lvOffers.setOnItemClickListener(new OnClick(2));
        setListenerOnListView();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentType = 2;
        Logger.getInstance().Log("Options", "Create fragment");
        trackScreenFromFragment = false;

        setHasOptionsMenu(true);
        deleteActionItemVisible = false;
        // Created once here; onResume and onPause register and unregister this same instance.
        broadcastReceiver = new MyBroadcastReceiver();
        removeAllAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_slow);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.getInstance().Log(FavouriteFragment.class.getSimpleName(), "resume()");
        // Starts a load before the receiver is registered; the task's result arrives later on the
        // UI thread.
        updateList();

        IntentFilter filters = new IntentFilter();
        filters.addAction(BROADCAST_ACTION_REMOVE_ALL);
        filters.addAction(BROADCAST_ACTION_REMOVE_ONE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filters);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Broadcasts sent while the fragment is paused
        // are not delivered, and the next resume reloads the list instead.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        // An AsyncTask can run only once, so a cancelled task is dropped rather than kept for
        // reuse.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDetach() {
        // The mail text is no longer wanted once the screen is left; onPostExecute would need
        // an attached fragment.
        if (prepareMailTask != null) {
            prepareMailTask.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnOfferListener; every delete and unmark action
            // below goes through mCallback.
            mCallback = (OnOfferListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public String getFragmentName() {
        return FRAGMENT_NAME;
    }

    public void delFavourite(JobOffer jobOffer, int position) {
        // Only forwards the offer to the activity; position is not used.
        mCallback.onOfferUnmarkedFav(jobOffer);
    }

    private void showDeleteDialog() {
        // One listener serves both buttons, and only the positive one acts.
        DeleteDialogListener deleteDialogListener = new DeleteDialogListener();
        String message = getResources().getString(R.string.are_you_sure_to_delete_all_offer);
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        AlertDialog ad = new AlertDialog(getActivity());

        ad.setNegativeBtn(no, deleteDialogListener);
        ad.setPositiveBtn(yes, deleteDialogListener);
        ad.setMessage(message);

        ad.show();
    }

    private void showPrepareMailDialog() {
        // The task is started before the dialog is created, yet its onPostExecute runs in a later
        // UI thread pass, after this method has assigned mailDialogBuilder, so it can close that
        // dialog.
        prepareMailTask = new PrepareMailTask();
        prepareMailTask.execute("");

        View dialogView;
        String no = getResources().getString(R.string.cancel);
        String message = getResources().getString(R.string.mail_dialog_message);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.progressbar_layout, null);

        mailDialogBuilder = new AlertDialog(getActivity());
        mailDialogBuilder.setNegativeBtn(no, new MailDialogListener());
        mailDialogBuilder.setMessage(message);

        mailDialogBuilder.show();

    }

    public void updateActionItemsVisibility() {
        // Visibility follows the row count in the favourites table rather than the adapter's list,
        // so it reflects the database even while a reload is pending.
        if (((AbstractDatabaseActivity) getActivity()).itemsInFavTable() > 0) {
            Logger.getInstance().Log(FavouriteFragment.class.getSimpleName(), "deleteActionVisible = true");
            deleteActionItemVisible = true;
        } else {
            Logger.getInstance().Log(FavouriteFragment.class.getSimpleName(), "deleteActionVisible = false");
            deleteActionItemVisible = false;
        }
        // The menu is invalidated on a later message loop pass rather than inside the current
        // call, which may be running from a list or animation callback. The activity is taken
        // now, as the fragment may be detached by then.
        final FragmentActivity activity = getActivity();
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                activity.supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this fragment does not own fall through to the superclass, whose result is
        // returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_send_mail:
                AnalyticsTracker.sendButtonPressed(getActivity(), getFragmentName(), "mail - ulubione");
                showPrepareMailDialog();
                break;
            case R.id.menu_delete:
                showDeleteDialog();
                AnalyticsTracker.sendButtonPressed(getActivity(), getFragmentName(), "usun wszystkie");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.getInstance().Log("Options", "Create");
        inflater.inflate(R.menu.favourite_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both items share one flag, so with no favourites neither delete nor mail is offered.
        menu.findItem(R.id.menu_delete).setVisible(deleteActionItemVisible);
        menu.findItem(R.id.menu_send_mail).setVisible(deleteActionItemVisible);
    }

    public void disableFavouriteList() {
        lvOffers.setEnabled(false);
    }

    public void enableFavouriteList() {
        lvOffers.setEnabled(true);
    }

    /**
     * Called from LoadListTask after a load; attaching the adapter anew shows the freshly built
     * list, and either the list or the no-data message replaces the loading text set by
     * updateList.
     */
    public void setAdapter() {
        lvOffers.setAdapter(offerAdapter);
        updateActionItemsVisibility();
        if (offerAdapter.jobList.size() > 0) {
            removeLoadInfo();
        } else {
            String s = getActivity().getResources().getString(R.string.no_fav_data);
            setLoadInfo(s, false);
        }
    }

    /**
     * Refreshes rows in place without losing the scroll position: it records the first visible row
     * and its pixel offset, notifies the adapter, then scrolls back. For example, with row 5 first
     * and its top 20 pixels above the list edge, index is 5 and top is -20, and
     * setSelectionFromTop(5, -20) restores that view. delPosition is not read.
     */
    public void updateRows(int delPosition) {
        updateActionItemsVisibility();

        int index = lvOffers.getFirstVisiblePosition();
        View v = lvOffers.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        offerAdapter.notifyDataSetChanged();
        lvOffers.setSelectionFromTop(index, top);
        // Re-enables the list, which the remove-all animation disables while it runs.
        enableFavouriteList();
        if (offerAdapter.jobList.size() > 0) {
            removeLoadInfo();
        } else {
            String s = getActivity().getResources().getString(R.string.no_fav_data);
            setLoadInfo(s, false);
        }
    }

    @Override
    public void setSearches(ArrayList<SearchEntity> searcher) {

    }


    /**
     * Reads favourites from the MainActivity in the background and applies them on the UI thread;
     * the mode is the first argument passed to execute.
     */
    protected class LoadListTask extends AsyncTask<Integer, Void, String> {

        private List<JobOffer> favourites;
        private FavouriteFragment fragment;
        // Taken when the task is made: the fragment may be detached while the task runs.
        private MainActivity activity = (MainActivity) getActivity();
        public static final int LOAD = 0;
        public static final int UPDATE = 1;
        /**
         * Set in doInBackground and read again in onPostExecute so both pick the same branch.
         */
        private int mode;
        /**
         * True when the shown list must be replaced: always after load(), and after update() only
         * when the stored favourites differ.
         */
        boolean newData;

        public LoadListTask(FavouriteFragment fragment) {
            this.fragment = fragment;
            newData = false;
        }

        @Override
        protected String doInBackground(Integer... params) {

            // UPDATE LUB LOAD
            mode = params[0];

            switch (mode) {
                case LOAD:
                    load();
                    break;
                case UPDATE:
                    update();
                    break;
                // Any unknown mode is treated as a load.
                default:
                    load();
                    break;
            }

            return null;
        }

        /**
         * Detects a change without touching the adapter: a removal is any adapter entry missing
         * from the stored list, and if none is missing a different size means an insert. For
         * example, adapter [A, B, C] against stored [A, C] finds B and stops; adapter [A, B]
         * against stored [A, B, D] finds nothing missing, but 3 differs from 2, so new data is
         * marked.
         */
        private void update() {
            favourites = activity.getAllFavouritesAsList();
            List<JobOffer> toDelete = new ArrayList<JobOffer>();

            // czy modyfikacja nie byla delete?
            for (JobOffer jo : offerAdapter.jobList) {
                // contains relies on JobOffer.equals to match stored offers with those in the
                // adapter.
                if (!favourites.contains(jo)) {
                    toDelete.add(jo);
                    newData = true;
                    break;
                }
            }

            // moze byla insert?
            if (!newData) {
                newData = (favourites.size() != offerAdapter.jobList.size());
            }
        }

        /**
         * A null result from the activity becomes an empty list, so an empty favourites table
         * still yields an adapter and the no-data message.
         */
        private void load() {
            favourites = activity.getAllFavouritesAsList();

            if (favourites == null)
                favourites = new ArrayList<JobOffer>();

            // Sorted descending by JobOffer's natural ordering; the update branch uses the same
            // order.
            Collections.sort(favourites, Collections.reverseOrder());

            // Assigns the fragment's offerAdapter from the background thread; it is attached to
            // the ListView only later, by setAdapter in onPostExecute.
            offerAdapter = new JobOfferFavAdapter(activity, R.layout.list_item_job_offer,
                    (ArrayList<JobOffer>) favourites, fragment);
            newData = true;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so views can be changed here, and branches on the mode saved
            // in doInBackground.
            switch (mode) {
                case LOAD:
                    if (newData)
                        setAdapter();
                    break;
                case UPDATE:
                    if (newData) {
                        // The stored list replaces the adapter's list and is sorted in the same
                        // order load() uses.
                        offerAdapter.jobList = (ArrayList<JobOffer>) favourites;
                        Collections.sort(offerAdapter.jobList, Collections.reverseOrder());
                    }
                    // Runs even without new data, so the loading message set by updateList is
                    // always replaced by the list or the no-data text.
                    updateRows(0);
                    break;
                default:
                    if (newData)
                        setAdapter();
                    break;
            }

            Logger.getInstance().Log(getClass().getSimpleName(), "FavListLoaded");
        }
    }

    /**
     * Formats all stored favourites into mail text in the background, then opens a mail chooser on
     * the UI thread.
     */
    protected class PrepareMailTask extends AsyncTask<String, Void, String> {

        // Taken when the task is made: the fragment may be detached while the task runs.
        private AbstractDatabaseActivity activity = (AbstractDatabaseActivity) getActivity();

        @Override
        protected String doInBackground(String... params) {
            return Formatter.formatOffersForMail(activity.getAllFavouritesAsList(),
                    activity.getApplicationContext());
        }

        @Override
        protected void onPostExecute(String mailText) {
            // A mailto URI with an empty address leaves the recipients to the user, with the
            // subject and the formatted offers already filled in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
                    R.string.mail_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
            startActivity(Intent.createChooser(emailIntent, getResources().getString(
                    R.string.send_mail_message)));

            if (mailDialogBuilder != null) {
                mailDialogBuilder.cancel();
            }
            super.onPostExecute(mailText);
        }
    }

    private class DeleteDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts; the deletion itself is left to the hosting activity.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    mCallback.onAllOffersDelete();
                    break;
            }
        }
    }

    private class MailDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // A cancelled AsyncTask does not call onPostExecute, so the chooser is never
                    // opened after the user gives up; onDetach cancels it the same way.
                    if (prepareMailTask != null) {
                        prepareMailTask.cancel(true);
                    }
                    break;
            }
        }

    }

    /**
     * Remove-all slides the list out before clearing it; remove-one notifies the activity, updates
     * the menu and shows the no-data text once the list is empty.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_ACTION_REMOVE_ALL)) {
                // The listener is set again on each broadcast, replacing the previous one on the
                // shared animation.
                removeAllAnimation.setAnimationListener(new DeleteAnimationListener());
                lvOffers.startAnimation(removeAllAnimation);
            } else if (intent.getAction().equals(BROADCAST_ACTION_REMOVE_ONE)) {
                mCallback.onOfferDeleted();
                updateActionItemsVisibility();

                // Only the empty case is handled here; the rows themselves are not refreshed in
                // this branch.
                if (offerAdapter.jobList.size() == 0) {
                    String s = getActivity().getResources().getString(R.string.no_fav_data);
                    setLoadInfo(s, false);
                }
            }
        }
    }

    /**
     * Keeps the list inert while it slides out, then empties it once the animation ends.
     */
    private class DeleteAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            disableFavouriteList();

            // Row deletion is blocked while the list animates; only a JobOfferFavAdapter supports
            // this switch.
            if (offerAdapter instanceof JobOfferFavAdapter) {
                ((JobOfferFavAdapter) offerAdapter).disableDeletion();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears only the in-memory list shown by the adapter; the callback below then
            // notifies the activity.
            offerAdapter.jobList.clear();
            offerAdapter.notifyDataSetChanged();

            mCallback.onOfferDeleted();
            updateActionItemsVisibility();

            enableFavouriteList();

            if (offerAdapter instanceof JobOfferFavAdapter) {
                ((JobOfferFavAdapter) offerAdapter).enableDeletion();
            }

            // The list is now empty, so the no-data text is shown without checking its size.
            String s = getActivity().getResources().getString(R.string.no_fav_data);
            setLoadInfo(s, false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    void setListenerOnListView() {
        // The fragment itself is the scroll listener.
        lvOffers.setOnScrollListener(this);
    }

    /**
     * Always uses a new task in load mode and never touches loadTask.
     */
    private void initList() {
        LoadListTask load = new LoadListTask(this);
        load.execute(LoadListTask.LOAD);
    }

    private void updateList() {
        // The loading message stays until setAdapter or updateRows replaces it.
        String s = getActivity().getResources().getString(R.string.loading_fav_data);
        setLoadInfo(s, true);

        // After onPause the field is null, so the first resume and each one after a pause create a
        // new task.
        if (loadTask == null) {
            loadTask = new LoadListTask(this);
        }

        // An existing adapter means a list was loaded before, so only a comparison is needed;
        // otherwise the adapter is built.
        if (offerAdapter != null) {
            loadTask.execute(LoadListTask.UPDATE);
        } else {
            loadTask.execute(LoadListTask.LOAD);
        }
    }
}
