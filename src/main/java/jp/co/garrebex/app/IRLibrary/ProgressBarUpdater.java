/*
 * Polls the downloader's status on the UI handler and drives the header progress bar. It repeats
 * every 200 ms while running, waits 3 seconds and then restarts after a failure, and after success
 * holds a full bar for 1 second before hiding it.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.view.View;

class ProgressBarUpdater implements Runnable {
    final DocumentViewActivity activity;
    private final Handler handler;

    ProgressBarUpdater(DocumentViewActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (this.activity.documentView != null) {
            // status: 1 running, -1 failed, -2 retry, 0 complete, 2 cancelled
            if (this.activity.bookLoader.status == 1) {
                this.activity.documentView.headerBarView.setVisibility(View.VISIBLE);
                this.activity.documentView.headerBarView.setValue(this.activity.bookLoader.progress);
                this.activity.handler.postDelayed(this, 200);
            } else if (this.activity.bookLoader.status == -1) {
                // -2 marks the wait, so the next run restarts the download instead of waiting
                // again.
                this.activity.bookLoader.status = -2;
                this.activity.handler.postDelayed(this, 3000);
            } else if (this.activity.bookLoader.status == -2) {
                this.activity.bookLoader.progress = 0.0f;
                this.activity.bookLoader.startDownload(this.activity.bookItem, this.handler);
                this.activity.handler.postDelayed(this, 200);
            } else if (this.activity.bookLoader.status == 0) {
                // -3 makes the next run fall to the last branch, which hides the bar and stops
                // polling.
                this.activity.bookLoader.status = -3;
                this.activity.documentView.headerBarView.setValue(100.0f);
                this.activity.handler.postDelayed(this, 1000);
            } else if (this.activity.bookLoader.status != 2) {
                this.activity.bookLoader.status = 0;
                this.activity.documentView.headerBarView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
