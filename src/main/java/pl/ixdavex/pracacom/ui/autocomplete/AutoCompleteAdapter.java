/*
 * Supplies dropdown suggestions for an AutoCompleteTextView by sending the typed text to a remote
 * job or location request, chosen by whatIsCompleted, and parsing the reply into
 * AutocompleteObject items. The Filter's performFiltering runs on the filter's worker thread, so
 * the blocking request happens off the UI thread. publishResults then replaces the adapter
 * contents on the UI thread. getView shows each item as its value plus hit count, while
 * convertResultToString puts only the value into the field.
 */
package pl.ixdavex.pracacom.ui.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.util.jsonparser.AutocompleteParser;
import pl.ixdavex.pracacom.webservice.request.AutocompleteJobRequest;
import pl.ixdavex.pracacom.webservice.request.AutocompleteLocationRequest;

public class AutoCompleteAdapter extends ArrayAdapter<AutocompleteObject> implements
		Filterable {

	/**
	 * Values for whatIsCompleted; any other value makes the filter send no request and return an
	 * empty list.
	 */
	public static final int AUTOCOMPLETE_JOB = 0;
	public static final int AUTOCOMPLETE_LOCATION = 1;

	private int whatIsCompleted;
	private StringBuilder stringBuilder = new StringBuilder();
	private LayoutInflater inflater;

	/**
	 * Its focus decides whether typing triggers a request at all.
	 */
	AutoCompleteTextView textViewParent;

	public AutoCompleteAdapter(Context context, int whatIsCompleted,
			AutoCompleteTextView textViewParent) {
		// The resource id is never inflated because getView is overridden and inflates its own row
		// layout.
		super(context, -1);
		this.textViewParent = textViewParent;
		inflater = LayoutInflater.from(context);
		this.whatIsCompleted = whatIsCompleted;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;

		// A recycled row is reused as is, so the row layout's root must be a TextView.
		if (convertView != null) {
			tv = (TextView) convertView;
		} else {
			tv = (TextView) inflater.inflate(R.layout.autocomplete_dropdown_hint, parent,
					false);
		}

		AutocompleteObject ao = getItem(position);
		// For example, value "Kraków" and hits "120" display as "Kraków (120)".
		tv.setText(ao.value + " (" + ao.hits + ")");

		return tv;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Stays null when the constraint is null, the field is unfocused, the kind is
				// unknown, the response is null or the call throws.
				List<AutocompleteObject> autocompleteObjects = null;

				if (constraint != null) {
					// Text changes while the field has no focus send no request and yield an empty
					// list.
					if (textViewParent.hasFocus()) {
						try {
							// The constraint may be the field's own text rather than a String.
							String text = constraint.toString();
							String response = null;
							AutocompleteParser ap = new AutocompleteParser();

							if (whatIsCompleted == AUTOCOMPLETE_JOB) {
								AutocompleteJobRequest ajr = new AutocompleteJobRequest();
								response = ajr.call(text);
							} else if (whatIsCompleted == AUTOCOMPLETE_LOCATION) {
								AutocompleteLocationRequest alr = new AutocompleteLocationRequest();
								response = alr.call(text);
							}

							if (response != null) {
								autocompleteObjects = ap.parseResponse(response);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// publishResults iterates values without a null check, so an empty list is always
				// returned instead of null.
				if (autocompleteObjects == null) {
					autocompleteObjects = new ArrayList<AutocompleteObject>();
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = autocompleteObjects;
				filterResults.count = autocompleteObjects.size();

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();

				List<AutocompleteObject> rawMatches = ((List<AutocompleteObject>) results.values);
				for (AutocompleteObject ao : rawMatches) {
					add(ao);
				}

				// An empty result invalidates the data set instead of just reporting a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// Picking a suggestion inserts only its value, without the hit count.
				return resultValue == null ? "" : ((AutocompleteObject) resultValue).value;
			}
		};
	}
}
