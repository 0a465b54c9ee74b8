/*
 * List adapter that draws each SearchResult into a listitem row, reusing a recycled view when one
 * is given. The title goes in the title label, and the info label shows the highlighted snippet
 * when present, otherwise the plain info.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class SearchResultAdapter extends ArrayAdapter {

	private LayoutInflater inflater;

	public SearchResultAdapter(final Context context, final List objects) {

		super(context, 0, objects);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			view = this.inflater.inflate(R.layout.listitem, null);
		}

		final SearchResult item = (SearchResult)getItem(position);
		if (item != null) {

			final TextView title = (TextView)view.findViewById(R.id.listItemRow_TitleLabel);
			title.setText(item.title);

			final TextView info = (TextView)view.findViewById(R.id.listItemRow_InfoLabel);
			// Results from KeywordSearchTask always carry a highlight, so info is only a fallback
			// for results built without one.
			if (item.highlight != null)
				info.setText(item.highlight);
			else
				info.setText(item.info);
		}

		return view;
	}
}
