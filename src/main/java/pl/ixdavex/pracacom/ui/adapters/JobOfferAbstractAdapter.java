/*
 * Binds JobOffer entries from jobList into reusable list rows, caching each row's views in a
 * ViewHolder stored as the row's tag. getView fills in the offer text, shows a
 * DuplicateOffersGroup when the offer has duplicates, and leaves the favourite checkbox behaviour
 * to subclasses through setFavouriteCBChangeListener. Touches on the favourite layout are passed
 * on to its first child, and checkbox clicks are reported to AnalyticsTracker. Subclasses must set
 * parentFragment before rows are created, since it is handed to each new DuplicateOffersGroup and
 * used for the analytics event.
 */
package pl.ixdavex.pracacom.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;
import pl.ixdavex.pracacom.ui.fragments.AbstractFragment;
import pl.ixdavex.pracacom.ui.widget.DuplicateOffersGroup;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

@SuppressLint("InflateParams")
public abstract class JobOfferAbstractAdapter extends
      ArrayAdapter<JobOffer> implements OnTouchListener {

   protected LayoutInflater layoutInflater;

   /**
    * Backing list read by getCount, getItem and getView; setListData can swap it apart from the
    * list given to the ArrayAdapter constructor.
    */
   public ArrayList<JobOffer> jobList;
   protected Context context;
   int layoutResourceId;
   protected AbstractFragment parentFragment;

   public JobOfferAbstractAdapter(Context context, int layoutResourceId,
         ArrayList<JobOffer> listData) {
      super(context, layoutResourceId, listData);
      this.context = context;
      this.jobList = listData;
      this.layoutResourceId = layoutResourceId;
      layoutInflater = LayoutInflater.from(context);
   }

   /**
    * Only the reference is replaced; since counts and rows come from jobList, the caller has to
    * notify the adapter for the list to redraw.
    */
   public void setListData(ArrayList<JobOffer> list) {
      jobList = list;
   }

   public int getCount() {
      return jobList.size();
   }

   public JobOffer getItem(int position) {
      return jobList.get(position);
   }

   /**
    * Ids are just positions, so an offer's id changes when earlier offers are removed.
    */
   public long getItemId(int position) {
      return position;
   }

   public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      final JobOffer jo = jobList.get(position);

      if (convertView == null) {
         // Inflated without a parent, which the InflateParams suppression on the class covers.
         convertView = layoutInflater.inflate(R.layout.list_item_job_offer, null);
         holder = new ViewHolder();
         
         holder.employer = (TextView) convertView
               .findViewById(R.id.lijo_textViewEmployer);
         holder.job = (TextView) convertView.findViewById(R.id.lijo_textViewJob);
         holder.location = (TextView) convertView
               .findViewById(R.id.lijo_textViewLocation);
         holder.date = (TextView) convertView.findViewById(R.id.lijo_textViewDate);
         holder.source = (TextView) convertView.findViewById(R.id.lijo_textViewSrc);
         holder.favourite = (CheckBox) convertView
               .findViewById(R.id.lijo_checkBoxFavourite);
         holder.favLayout = (LinearLayout) convertView
               .findViewById(R.id.lijo_favCheckBoxLayout);
         holder.locationImage = (ImageView) convertView
               .findViewById(R.id.lijo_lijo_location_icon);
         holder.main_layout = (LinearLayout) convertView
               .findViewById(R.id.lijo_main_layout);
         holder.duplicateLayout = (LinearLayout) convertView
               .findViewById(R.id.lijo_duplicate_layout);
         // Each new row gets exactly one DuplicateOffersGroup, which later binds find again as
         // child 0 of duplicateLayout.
         holder.duplicateLayout.addView(new DuplicateOffersGroup(context,
               parentFragment));

         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }

      holder.employer.setText(jo.employer);
      holder.job.setText(jo.name);
      holder.location.setText(jo.location);
      holder.date.setText(jo.getDateWithoutHour());
      holder.source.setText(jo.provider);

      // The listener is replaced before setChecked, so a state change made while rebinding a
      // recycled row reaches the listener for this position rather than the one for the row's
      // previous position.
      setFavouriteCBChangeListener(holder.favourite, position, convertView, parent);
      holder.favLayout.setOnTouchListener(this);
      holder.favourite.setChecked(jo.isFavourite);

      if (jo.duplicates.size() > 0) {
         holder.duplicateLayout.setVisibility(View.VISIBLE);
         ((DuplicateOffersGroup) holder.duplicateLayout.getChildAt(0)).setDuplicates(
               jo, position);
      } else {
         holder.duplicateLayout.setVisibility(View.GONE);
      }

      return convertView;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // The same event is sent to the layout's first child, so a touch anywhere in the favourite
      // area also reaches that child.
      if (v.getId() == R.id.lijo_favCheckBoxLayout) {
         Logger.getInstance().Log(getClass().getSimpleName(), "llayout");
         ((LinearLayout) v).getChildAt(0).dispatchTouchEvent(event);
      }
      // Returning false leaves the event unconsumed, so the layout's own handling still runs.
      return false;
   }

   static class ViewHolder {
      TextView employer;
      TextView job;
      TextView location;
      TextView date;
      TextView source;
      CheckBox favourite;
      LinearLayout favLayout;
      ImageView locationImage;
      LinearLayout main_layout;
      LinearLayout duplicateLayout;

      int position;
   }

   abstract public void setFavouriteCBChangeListener(CheckBox cb, int position,
         View convertView, ViewGroup parent);

   protected class OnCheckBoxClickListener implements
         android.view.View.OnClickListener {
      @Override
      public void onClick(View v) {
         AnalyticsTracker.sendCheckBoxClicked(getContext(),
               parentFragment.getFragmentName(), "ulubione");
      }
   }

}
