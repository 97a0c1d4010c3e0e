/*
 * Builds rows for a list of SimpleListItem entries, showing each item's text and hiding the row's
 * arrow for items that are not clickable.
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

public class AboutItemAdapter extends ArrayAdapter<SimpleListItem> {

   private Context context;
   private List<SimpleListItem> values;

   public AboutItemAdapter(Context context, List<SimpleListItem> objects) {
      super(context, R.layout.list_item_about, objects);
      this.context = context;
      this.values = objects;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A fresh row is inflated on every call and convertView is ignored, so the arrow never has
      // to be made visible again for clickable items.
      LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.list_item_about, parent,
            false);
      TextView itemTextView = (TextView) rowView.findViewById(R.id.lia_tv_text);
       itemTextView.setText(values.get(position).text);

       if(!values.get(position).clickable){
           View arrow = rowView.findViewById(R.id.lia_iv_arrow);
           // INVISIBLE rather than GONE keeps the space the arrow takes, so the row's layout
           // matches that of clickable items.
           arrow.setVisibility(View.INVISIBLE);
       }

      return rowView;
   }
}
