/*
 * Dialog button handler that cancels the progress dialog; KeywordSearchTask then sees it is no
 * longer showing and stops scanning pages.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class BookSearchCancelDialogListener implements DialogInterface.OnClickListener {
	final BookSearchActivity activity;

	BookSearchCancelDialogListener(final BookSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		this.activity.progressDialog.cancel();
	}
}
