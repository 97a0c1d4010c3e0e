/*
 * Lists recent searches, showing each entry's job and location text in its own row. The
 * constructor first drops a search whose job and location are both empty from the given list,
 * which is also the list the adapter displays.
 */
package pl.ixdavex.pracacom.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.search.SearchEntity;

public class RecentSearchAdapter extends ArrayAdapter<SearchEntity> {

    private Context context;
    private List<SearchEntity> values;

    public RecentSearchAdapter(Context context, List<SearchEntity> objects) {
        super(context, R.layout.list_item_recent_search, objects);
        this.context = context;
        this.values = objects;
        findEmptySearches();
    }

    private void findEmptySearches() {
        for (SearchEntity searchEntity : values) {
            // Only the first such entry is removed; the break ends the loop right after the
            // removal, before the iterator is used again on the changed list.
            if (searchEntity.job.matches("") && searchEntity.location.matches("")) {
                values.remove(searchEntity);
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_item_recent_search, parent,
                false);


        TextView jobTextView = (TextView) rowView
                .findViewById(R.id.textViewJob);

        TextView locactionTextView = (TextView) rowView
                .findViewById(R.id.textViewLocation);

        jobTextView.setText(values.get(position).job);
        locactionTextView.setText(values.get(position).location);
        return rowView;
    }
}
