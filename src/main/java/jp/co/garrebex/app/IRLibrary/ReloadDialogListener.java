/*
 * Dialog button action that tells the bookshelf activity to refresh its shelf.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener
{
	final BookShelfViewActivity activity;

	ReloadDialogListener(BookShelfViewActivity outer)
	{
		activity=outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.refreshShelf();
	}
}
