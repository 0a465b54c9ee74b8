/*
 * Clears the cache of the single document given at construction. Afterwards it posts
 * ClearDocumentCacheCompleteTask to the activity's handler, so the dialog and shelf updates happen
 * there once clearing has ended.
 */
package jp.co.garrebex.app.IRLibrary;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

class ClearDocumentCacheTask implements Runnable {
    private final BookItem document;
    final BookShelfViewActivity activity;

    ClearDocumentCacheTask(BookShelfViewActivity bshva, BookItem document) {
        this.activity = bshva;
        this.document = document;
    }

    @Override
    public void run() {
        this.activity.app.clearDocumentCache(this.document);
        this.activity.handler.post(new ClearDocumentCacheCompleteTask(this));
    }
}
