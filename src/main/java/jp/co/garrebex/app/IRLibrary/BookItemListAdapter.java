/*
 * Fills rows of the listitem layout from a list of SearchResultItem objects, showing each item's
 * title and its info line.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class BookItemListAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	
	@SuppressWarnings("unchecked")
	public BookItemListAdapter(Context context, List objects) {
		super(context, 0, objects);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses the recycled row when one is given and inflates a new one only otherwise.
		if (null == convertView) {
			view = inflater.inflate(R.layout.listitem, null);
		} else {
			view = convertView;
		}

		SearchResultItem item = (SearchResultItem)getItem(position);
		
		TextView label;
		if (item != null) {
			label = (TextView)view.findViewById(R.id.listItemRow_TitleLabel);
			label.setText(item.title);
			
			label = (TextView)view.findViewById(R.id.listItemRow_InfoLabel);
			// Styled spannableInfo takes precedence over plain infoText. A null item leaves
			// whatever text the recycled row already had.
			if (item.spannableInfo != null) {
				label.setText(item.spannableInfo);
			} else {
				label.setText(item.infoText);
			}
		}
		
		return view;
	}
}
