/*
 * Dialog button listener for the bookshelf whose click handler does no work of its own.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final BookShelfViewActivity activity;

	CancelDialogListener(BookShelfViewActivity outer)
	{
		activity=outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
