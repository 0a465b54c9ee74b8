/*
 * Switches the bookshelf between view types 0 and 1, with any non-zero value going to 0, then
 * updates the view.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ToggleViewListener implements View.OnClickListener
{
	final BookShelfViewActivity activity;

	ToggleViewListener(BookShelfViewActivity outer)
	{
		activity=outer;
	}
	@Override
	public void onClick(View v)
	{
		activity.viewType = (activity.viewType==0)? 1 : 0;
		activity.updateView();
	}
}
