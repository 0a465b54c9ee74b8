/*
 * List adapter that shows a collapsible table of contents as a flat list of IndexItem rows.
 * getView indents each row by its depth and shows an expander icon only for items with children.
 * The adapter is also the click listener for that icon. onClick expands an item by inserting its
 * direct children just below it, and collapses it by removing every following row that is deeper
 * than the item.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

class IndexListAdapter extends ArrayAdapter implements View.OnClickListener {

    private LayoutInflater inflater;

    public IndexListAdapter(final Context context,
            final List objects) {

        super(context, 0, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.indexitem, null);
        }
        
        final IndexItem item = (IndexItem)getItem(position);
        if (item != null) {
        	TextView title = (TextView)view.findViewById(R.id.indexItemRow_TitleLabel);
        	ImageView exp = (ImageView)view.findViewById(R.id.indexItemRow_BtnExpander);
        	exp.setOnClickListener(this);
        	if (item.expanded)
        		exp.setImageResource(R.drawable.expander_ic_maximized);
        	else
        		exp.setImageResource(R.drawable.expander_ic_minimized);
        	if (item.children == null){
                title.setText(item.title);
                exp.setVisibility(View.INVISIBLE);
        	}
        	else {
              	title.setText(item.title + " (" + item.children.size() + ")");
              	exp.setVisibility(View.VISIBLE);
              	// The tag holds the row's current position, which onClick reads back; rows shift
              	// after an insert or remove, and the tag is set again when the row is redrawn.
              	exp.setTag(position);
        	}
        	// Indent is 40 pixels per level; for example, depth 2 gives 80 pixels of left padding.
        	view.setPadding(40 * item.depth, 0, 0, 0);
        }
        
        return view;
    }

	@Override
	public void onClick(View view) {
		int position = ((Integer)view.getTag()).intValue();
		final IndexItem item = (IndexItem)getItem(position);
		if (item.expanded) {
			// 配下の項目(より深い階層)を折りたたむ
			for (;;) {
				// Collapsing removes each following row while it is deeper than this item,
				// grandchildren included. It also clears their expanded flags, so they show
				// collapsed when inserted again.
				if (this.getCount() > (position + 1)) {
					final IndexItem child = (IndexItem)getItem(position + 1);
					if (child.depth > item.depth) {
						child.expanded = false;
						remove(child);
						continue;
					}
				}
				break;
			}
			item.expanded = false;
		}
		else {
			// Only direct children are inserted, each right after the previous one; for example,
			// an item at 3 with two children puts them at 4 and 5. Their own children stay hidden.
			Iterator it = item.children.iterator();
			while (it.hasNext()) {
				++position;
				IndexItem child = (IndexItem)it.next();
				insert(child, position);
			}
			item.expanded = true;
		}
	}
}
