/*
 * Supplies the two pages of the main screen's pager, a search page at position 0 and a favourites
 * page at position 1, together with each tab's title, icon and indicator drawable. Fragments are
 * created on first request and cached in a list indexed by position, so later getItem calls return
 * the same instances. DummySectionFragment is a standalone page that shows a formatted section
 * number taken from its arguments.
 */
package pl.ixdavex.pracacom.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.ui.fragments.FavouriteFragment;
import pl.ixdavex.pracacom.ui.fragments.SearchFragment;
import pl.ixdavex.pracacom.ui.widget.PagerSlidingTabStrip;

public class MainActivityPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconAndTextTabProbider {
   private static int NUMBER_OF_FRAGMENTS = 2;

   private ArrayList<Fragment> fragments;
   private Context context;

   public MainActivityPagerAdapter(FragmentManager fm, Context context) {
      super(fm);

      this.context = context;
      // The list is filled with nulls so that set works at each position; an empty list with
      // capacity two would reject set.
      fragments = new ArrayList<Fragment>(NUMBER_OF_FRAGMENTS);
      for (int i = 0; i < NUMBER_OF_FRAGMENTS; i++) {
         fragments.add(null);
      }
   }

   @Override
   public Fragment getItem(int position) {

      switch (position) {
         case 0:
            if (fragments.get(position) == null)
               fragments.set(position, SearchFragment.newInstance());
            break;

         case 1:
            if (fragments.get(position) == null)
               fragments.set(position, FavouriteFragment.newInstance());
            break;

         default:
            break;
      }

      // Only positions 0 and 1 create a fragment, and any position from two up makes get throw;
      // getCount keeps the pager to 0 and 1.
      return fragments.get(position);
   }

   @Override
   public int getCount() {
      return NUMBER_OF_FRAGMENTS;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      CharSequence ret;

      switch (position) {
         case 0:
            ret = context.getResources().getText(R.string.search_page);
            break;

         case 1:
            ret = context.getResources().getText(R.string.favourites_page);
            break;

         default:
            // Falls back to the PagerAdapter default, which is null.
            ret = super.getPageTitle(position);
            break;
      }

      return ret;
   }

   @Override
   public int getPageIconResId(int position) {
      // The search icon is the default, so every position except 1 gets it.
      int ret = R.drawable.ic_action_search;

      switch (position) {
         case 1:
            ret = R.drawable.ic_action_favorite;
            break;

         default:
            break;
      }

      return ret;
   }

   @Override
   public int getIndicatorResId(int position) {

      int ret = R.drawable.tab_indicator_orange;

      switch (position) {
         case 1:
            ret = R.drawable.tab_indicator_red;
            break;

         default:
            break;
      }

      return ret;
   }

   public static class DummySectionFragment extends Fragment {

      public static final String ARG_SECTION_NUMBER = "section_number";

      public DummySectionFragment() {
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
         View rootView = inflater.inflate(R.layout.fragment_section_dummy,
               container, false);
         // Arguments must be set before the view is created, since the section number is read from
         // them without a null check.
         Bundle args = getArguments();
         ((TextView) rootView.findViewById(android.R.id.text1)).setText(getString(
               R.string.dummy_section_text, args.getInt(ARG_SECTION_NUMBER)));
         return rootView;
      }
   }
}
