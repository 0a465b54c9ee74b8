/*
 * Receives the end of a book download and checks whether the book file now exists. If it does, the
 * item gets its size, the activity is notified, the item is redrawn and an analytics event is
 * sent. Otherwise an error toast may be shown, the highlight fades and the download is cancelled.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.bookshelf.BookShelfView;

class BookDownloadHandler extends Handler
{
	private final BookItem item;
	final BookShelfViewActivity activity;

	BookDownloadHandler(BookShelfViewActivity outer, BookItem item)
	{
		super();
		activity=outer;
		this.item = item;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if(activity.progressDialog.isShowing())activity.progressDialog.dismiss();

		// The path is directory/fileName.extension; e.g. "/books", "abc" and "pdf" give
		// /books/abc.pdf.
		File f = new File(item.directory+"/"+item.fileName+"."+item.extension);

		if(f.exists())
		{
			item.fileSize = f.length();
			activity.onDownloadComplete(item);
			activity.refreshItem(item);

			activity.app.analytics.sendEvent(
				activity.app.userName,
				"BsDownloadItem",
				"BsDownloadItem("+item.seqId+"."+item.viewName+")",
				1L);
		}
		else
		{
			// Only arg1 values 0 and -2 pick a message; any other failure code shows no toast.
			if(msg.arg1==0){
				activity.app.showToast(activity.getString(R.string.msg_Download_faled));
			}else if(msg.arg1==-2){
				activity.app.showToast(activity.getString(R.string.msg_storage_remainder));
			}
			activity.shelfView.fadeHighlight(BookShelfView.animationDuration);
			activity.downloader.cancelDownload(item);
		}
	}
}
