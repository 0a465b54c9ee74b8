/*
 * Handles a tap on a thumbnail by finishing the thumbnail screen at that item's page; ids of 0 or
 * below are ignored.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;
import android.widget.AdapterView;

class ThumbItemClickListener implements AdapterView.OnItemClickListener
{
	final BookThumbActivity activity;

	ThumbItemClickListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		ThumbItem t =(ThumbItem) activity.grid.getItemAtPosition(position);
		int page = t.id;
		if(page>0)activity.finishWithPage(page);
	}
}
