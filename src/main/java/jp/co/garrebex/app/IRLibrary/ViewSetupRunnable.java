/*
 * Switches the document screen from loading to reading, but only while the progress dialog is
 * still showing. It shows the document view and adjusts the bookshelf button by launch mode and
 * settings. It then starts figure loading, followed by either the content download or the cache
 * build. Finally it sends an empty message and logs a page view.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

class ViewSetupRunnable implements Runnable {
    final PageLoadRunnable pageLoader;
    private final Handler handler;

    ViewSetupRunnable(PageLoadRunnable pageLoadRunnable, Handler handler) {
        this.pageLoader = pageLoadRunnable;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (this.pageLoader.activity.progressDialog.isShowing()) {
            this.pageLoader.activity.setContentView(this.pageLoader.activity.documentView);
            // Buttons are found by resource name through getIdentifier.
            Button backButton = (Button) this.pageLoader.activity.findViewById(this.pageLoader.activity.getResources().getIdentifier("view_button_bookshelf", "id", this.pageLoader.activity.getPackageName()));
            if (this.pageLoader.activity.getIntent().getBooleanExtra("isTopActivity", false)) {
                if (this.pageLoader.activity.getIntent().getBooleanExtra("fromAnotherTask", false)) {
                    backButton.setText(R.string.btn_back);
                } else if (this.pageLoader.activity.appGlobal.preferences.viewTypeSetting == 1) {
                    // INVISIBLE keeps the button's space in the layout; GONE in the next branch
                    // removes it and shows the info button instead.
                    backButton.setVisibility(View.INVISIBLE);
                } else if (this.pageLoader.activity.appGlobal.preferences.viewTypeSetting == 0) {
                    backButton.setVisibility(View.GONE);
                    ((Button) this.pageLoader.activity.findViewById(this.pageLoader.activity.getResources().getIdentifier("view_button_info", "id", this.pageLoader.activity.getPackageName()))).setVisibility(View.VISIBLE);
                }
            } else if (this.pageLoader.activity.appGlobal.preferences.edition == 2030 || this.pageLoader.activity.appGlobal.preferences.edition == 2035) {
                backButton.setText(R.string.btn_catalogList);
            }
            this.pageLoader.activity.startFigureLoad();
            // Remote books (isLocal 0) download content; local ones build a cache.
            if (this.pageLoader.activity.bookItem.isLocal == 0) {
                this.pageLoader.activity.startContentDownload();
            } else {
                this.pageLoader.activity.startCacheBuild();
            }
            // An empty message has arg1 0, which in DownloadResultHandler only dismisses the
            // progress dialog.
            this.handler.sendEmptyMessage(0);
            // Tracks "FILE:<seqId> <viewName>", e.g. seqId 12 and view name Guide give "FILE:12
            // Guide".
            this.pageLoader.activity.appGlobal.analytics.sendPageView(new StringBuilder("FILE:").append(this.pageLoader.activity.bookItem.seqId).append(" ").append(this.pageLoader.activity.bookItem.viewName).toString());
        }
    }
}
