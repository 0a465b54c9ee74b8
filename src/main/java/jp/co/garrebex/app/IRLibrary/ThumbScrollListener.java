/*
 * Restarts thumbnail loading on every scroll callback so rows that come into view get their
 * images; scroll state changes are ignored.
 */
package jp.co.garrebex.app.IRLibrary;

import android.widget.AbsListView;

class ThumbScrollListener implements AbsListView.OnScrollListener
{
	final BookThumbActivity activity;

	ThumbScrollListener(BookThumbActivity outer)
	{
		activity = outer;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		activity.startLoading();
	}

}
