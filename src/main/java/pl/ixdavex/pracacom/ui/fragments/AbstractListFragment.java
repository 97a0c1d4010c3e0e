/*
 * Base for menu-style list screens. Subclasses fill options and listAbout and attach the onClick
 * handler. That handler passes the row position to the ListItem, which calls its
 * OnItemClickListener. ActivityListener and FragmentListener log the press to analytics, then
 * navigate through the host's OnFragmentListener, which onAttach requires the activity to
 * implement.
 */
package pl.ixdavex.pracacom.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.ixdavex.pracacom.ui.AbstractDatabaseActivity;
import pl.ixdavex.pracacom.ui.adapters.SimpleListItem;
import pl.ixdavex.pracacom.util.Logger;
import pl.ixdavex.pracacom.util.tracker.AnalyticsTracker;

public abstract class AbstractListFragment extends AbstractFragment {

	protected View rootView;
	protected ListView listAbout;
	protected List<SimpleListItem> options;
	/**
	 * Set in onAttach; both listeners call it, so clicks work only while attached.
	 */
	AbstractFragment.OnFragmentListener mCallbackFragment;

	public interface OnItemClickListener {
		void Onclick(SimpleListItem aboutItem);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is checked at attach time, so a host that does not implement the interface
			// fails at once rather than on the first click.
			mCallbackFragment = (AbstractFragment.OnFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentListener");
		}
	}

	/**
	 * Creates a fragment by reflection, so the class needs a public no-argument constructor.
	 * Arguments get the class's loader so custom Parcelables inside them can be read back.
	 */
	public static <T extends Fragment> T instantiate(Class<T> clazz, Bundle args) {
		try {
			T fragment = clazz.newInstance();
			if (args != null) {
				args.setClassLoader(clazz.getClassLoader());
				fragment.setArguments(args);
			}
			return fragment;
		} catch (Exception e) {
			// Any reflective failure is rethrown as a Fragment.InstantiationException that names
			// the class.
			throw new Fragment.InstantiationException("Unable to instantiate fragment " + clazz
					+ ": make sure class name exists, is public, and has an"
					+ " empty constructor that is public", e);
		}
	}

	@Override
	public String getFragmentName() {
		// AboutFragment overrides this with its own screen name.
		return null;
	}

	protected class onClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position indexes options directly, so rows and options must stay in the same
			// order.
			options.get(position).onClick();
		}
	}

	public static final class ListItem extends SimpleListItem {
		/**
		 * May be null, in which case clicking the item does nothing.
		 */
		private OnItemClickListener listener;

		public ListItem(String text, boolean clickable, OnItemClickListener listener) {
			super(text, clickable);
			this.listener = listener;
		}

		@Override
		public void onClick() {
			if (listener != null) {
				listener.Onclick(this);
			}
		}
	}

	protected final class FragmentListener implements OnItemClickListener {
		private Class<? extends AbstractFragment> mClass;

		public FragmentListener(Class<? extends AbstractFragment> clazz) {
			mClass = clazz;
		}

		@Override
		public void Onclick(SimpleListItem aboutItem) {
			// The press is recorded with the row's label before navigating.
			AnalyticsTracker.sendButtonPressed(getActivity(), getFragmentName(), aboutItem.text);

			AbstractFragment fragment = instantiate(mClass, null);
			Logger.getInstance().Log(this.getClass().getSimpleName(), "Click");
			// Only a LicenceFragment is passed to the host; for any other class the new instance
			// is not shown.
			if (fragment instanceof LicenceFragment) {
				Logger.getInstance().Log(this.getClass().getSimpleName(), "LicenceFragment");
				mCallbackFragment.onStartFragment(fragment);
			}
		}
	}

	protected final class ActivityListener implements OnItemClickListener {

		private Intent mIntent;

		public ActivityListener(Class<? extends Activity> clazz) {
			// Builds an explicit intent from getActivity(), so it must be constructed while the
			// fragment is attached.
			this(new Intent(getActivity(), clazz));
		}

		public ActivityListener(Intent intent) {
			mIntent = intent;
		}

		@Override
		public void Onclick(SimpleListItem aboutItem) {
			AnalyticsTracker.sendButtonPressed(getActivity(), getFragmentName(), aboutItem.text);
			// The same Intent instance is reused for every click on this row.
			mCallbackFragment.onStartActivityWithAnimation(mIntent,
					AbstractDatabaseActivity.AnimaitonDirection.RightToLeft);
		}
	}

}
