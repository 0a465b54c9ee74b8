/*
 * Fills listitem rows with each ListItem's title and info text, inflating a new row only when no
 * recycled view is passed in.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ListItemAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	public ListItemAdapter(Context context, List objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            // With a null parent, the layout parameters of the row's root are not taken from the
            // list.
            view = inflater.inflate(R.layout.listitem, null);
        }
        
        ListItem item = (ListItem)this.getItem(position);
        
        // A null item leaves a recycled row showing its previous text.
        if (item != null) {
        	TextView title = (TextView)view.findViewById(R.id.listItemRow_TitleLabel);
        	TextView info = (TextView)view.findViewById(R.id.listItemRow_InfoLabel);
        	
        	title.setText(item.title);
        	info.setText(item.info);
        }

        return view;
    }
}
