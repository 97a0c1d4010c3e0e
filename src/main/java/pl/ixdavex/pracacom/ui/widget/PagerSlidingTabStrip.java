package pl.ixdavex.pracacom.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a ViewPager: one tab per page with its title and, when the adapter provides them, its
 * icon and the indicator shown under the selected tab.
 */
public class PagerSlidingTabStrip extends LinearLayout {

	/**
	 * Adapters implementing this give each tab an icon and an indicator.
	 */
	public interface IconAndTextTabProbider {
		/**
		 * Drawable resource for the icon left of the title; 0 leaves the title without an icon.
		 */
		public int getPageIconResId(int position);

		/**
		 * Image shown under the tab while it is selected.
		 */
		public int getIndicatorResId(int position);
	}

	private static final int INDICATOR_HEIGHT_DP = 4;

	private ViewPager pager;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds the tabs from the pager's adapter, which has to be set first.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Tabs from an earlier adapter are dropped, so calling this again rebuilds the strip.
		removeAllViews();

		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Zero width with weight 1 shares the strip's width equally, e.g. three tabs get a
			// third each.
			addView(createTab(adapter, i), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}

		// This replaces any page change listener the pager already had.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The current page gets its tab marked now, since no page change fires for it.
		selectTab(pager.getCurrentItem());
	}

	private View createTab(PagerAdapter adapter, final int position) {
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(VERTICAL);

		TextView title = new TextView(getContext());
		title.setText(adapter.getPageTitle(position));
		title.setGravity(Gravity.CENTER);

		ImageView indicator = new ImageView(getContext());
		// FIT_XY stretches the image to the full tab width and the indicator height.
		indicator.setScaleType(ImageView.ScaleType.FIT_XY);

		if (adapter instanceof IconAndTextTabProbider) {
			IconAndTextTabProbider provider = (IconAndTextTabProbider) adapter;
			title.setCompoundDrawablesWithIntrinsicBounds(provider.getPageIconResId(position), 0, 0, 0);
			indicator.setImageResource(provider.getIndicatorResId(position));
		}

		// dp to pixels: on a density 2.0 screen this is 4 × 2 = 8 px.
		int indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// The title takes all the height left after the indicator.
		tab.addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		tab.addView(indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight));

		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		return tab;
	}

	/**
	 * Only the selected tab shows its indicator.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup tab = (ViewGroup) getChildAt(i);
			tab.setSelected(i == position);
			// Child 1 is the indicator added in createTab. INVISIBLE keeps its height, so titles
			// do not shift when selection changes.
			tab.getChildAt(1).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
