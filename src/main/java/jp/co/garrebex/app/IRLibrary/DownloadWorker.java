/*
 * Runs one download pass for a book on a background thread and leaves the outcome in the
 * downloader's status. The parts check runs first because it deletes stale files, and each later
 * step then fetches only what is missing. Messages with arg1 100, 110, 120 and 130 tell the
 * handler that the timestamp check succeeded or that page names, link annotations or the outline
 * were just downloaded.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class DownloadWorker implements Runnable {
    final ContentDownloader downloader;
    private final BookItem book;
    private final Handler handler;

    DownloadWorker(ContentDownloader contentDownloader, BookItem bookItem, Handler handler) {
        this.downloader = contentDownloader;
        this.book = bookItem;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A failed check sets -1 and sends nothing, which ProgressBarUpdater turns into a retry
        // after 3 seconds.
        if (!this.downloader.checkPartsUpdate(this.book)) {
            this.downloader.status = -1;
            return;
        }
        Message timestampMessage = new Message();
        timestampMessage.arg1 = 100;
        this.handler.sendMessage(timestampMessage);

        boolean success = true;

        if (this.downloader.downloadNombre(this.book) == 2) {
            Message nombreMessage = new Message();
            nombreMessage.arg1 = 110;
            this.handler.sendMessage(nombreMessage);
        }

        if (this.downloader.downloadLinkAnnot(this.book) == 2) {
            Message linkAnnotMessage = new Message();
            linkAnnotMessage.arg1 = 120;
            this.handler.sendMessage(linkAnnotMessage);
        }

        if (this.downloader.downloadOutline(this.book) == 2) {
            Message outlineMessage = new Message();
            outlineMessage.arg1 = 130;
            this.handler.sendMessage(outlineMessage);
        }

        // Plain assignment here replaces the initial true; each later step is skipped once a
        // storage-full result or an outside cancel sets the flag.
        if (!this.downloader.cancelled) {
            success = this.downloader.downloadTextFiles(this.book);
        }
        if (!this.downloader.cancelled) {
            // The non-short-circuit & still runs the thumbnail step after a text failure.
            success = success & this.downloader.downloadThumbs(this.book);
        }
        if ((this.downloader.app.preferences.fastDownload) && this.book.isDownloaded && !this.downloader.cancelled) {
            success = success & this.downloader.downloadImages(this.book);
        }

        if (this.downloader.cancelled) {
            this.downloader.status = 2;
        } else {
            int i;
            ContentDownloader contentDownloader = this.downloader;
            if (success) {
                i = 0;
            } else {
                i = -1;
            }
            contentDownloader.status = i;
        }
    }
}
