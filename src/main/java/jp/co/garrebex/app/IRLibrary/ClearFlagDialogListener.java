/*
 * Dialog button action that marks the bound book as not downloaded and asks the bookshelf to
 * redraw that item so the change shows.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class ClearFlagDialogListener implements DialogInterface.OnClickListener
{
	private final BookItem item;
	final BookShelfViewActivity activity;

	ClearFlagDialogListener(BookShelfViewActivity outer, BookItem item)
	{
		activity=outer;
		this.item = item;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		item.isDownloaded = false;
		activity.refreshItem(item);
	}
}
