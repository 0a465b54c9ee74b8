/*
 * When the document viewer's dialog is cancelled, returns to the caller only if the book is
 * already downloaded; otherwise the viewer stays open.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class DocumentCancelListener implements DialogInterface.OnCancelListener
{
	final DocumentViewActivity activity;

	DocumentCancelListener(DocumentViewActivity outer)
	{
		activity=outer;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		//ファイルのダウンロードが済んでいれば戻る
		if (activity.bookItem.isDownloaded) activity.finishWithResult();
	}
}
