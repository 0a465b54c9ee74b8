/*
 * Opens the current book in the document view, retrying every 100 ms while openDocument returns a
 * negative value, and reports the outcome through the handler. A book never read before first
 * takes its layout settings from the saved preferences. Results 1 and 2 are passed on as arg1; any
 * other non-negative result either posts ViewSetupRunnable or sends -1 for a downloaded remote
 * book that is not in the cache. If the view goes away, the loop ends with an empty message.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.graphics.Color;
import android.os.Message;

class PageLoadRunnable implements Runnable {
    final DocumentViewActivity activity;
    private final Handler handler;

    PageLoadRunnable(DocumentViewActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.activity.appGlobal.cleanCacheFolder();
        while (this.activity.documentView != null) {
            // 未設定の場合、環境設定のデータを使用
            if ((this.activity.bookItem.lastReadDate).equals("")) {
                // Defaults when no preference is saved: double page and curl mode on, free scroll
                // off, margin 40.
                this.activity.bookItem.doublePage = (this.activity.appGlobal.preferences.loadBoolean("doublePage", true) ? 1 : 0);
                this.activity.bookItem.docMargin = this.activity.appGlobal.preferences.loadFloat("docMargin", 40.0f);
                this.activity.bookItem.curlMode = (this.activity.appGlobal.preferences.loadBoolean("curlMode", true) ? 1 : 0);
                this.activity.bookItem.freeScroll = (this.activity.appGlobal.preferences.loadBoolean("freeScroll", false) ? 1 : 0);
                // Cover and reading-direction defaults apply only to local books; remote ones keep
                // whatever the book item already holds.
                if (this.activity.bookItem.isLocal != 0) {
                    this.activity.bookItem.firstIsCover = (this.activity.appGlobal.preferences.loadBoolean("firstIsCover", true) ? 1 : 0);
                    this.activity.bookItem.direction = this.activity.appGlobal.preferences.loadInt("readDirection", 0);
                }
            }
            // Background colour is refreshed on every attempt, defaulting to gray.
            this.activity.documentView.backgroundColor = this.activity.appGlobal.preferences.loadInt("backGroundColor", Color.GRAY);
            int result = this.activity.documentView.openDocument(this.activity.bookItem);
            if (result < 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } else {
                Message msg = new Message();
                if (result == 1) {
                    msg.arg1 = 1;
                    this.handler.sendMessage(msg);
                } else if (result == 2) {
                    msg.arg1 = 2;
                    this.handler.sendMessage(msg);
                } else {
                    this.activity.appGlobal.documentPager = this.activity.documentView.pageSource;
                    // Setup proceeds for local books, cached books, or books not marked
                    // downloaded.
                    if (this.activity.bookItem.isLocal != 0 || this.activity.appGlobal.isCached(this.activity.bookItem) || !this.activity.bookItem.isDownloaded) {
                        this.handler.post(new ViewSetupRunnable(this, this.handler));
                    } else {
                        msg.arg1 = -1;
                        this.handler.sendMessage(msg);
                    }
                }
                return;
            }
        }
        this.handler.sendEmptyMessage(0);
    }
}
