/*
 * Background body of DocumentCacheBuilder.startCaching. It prepares the book folder, caches page
 * text and thumbnails, then sets the builder's status. Message arg1 120 reports that the link
 * folder was created, and 130 that the index was missing. The owner's cancelled flag is checked
 * again before each caching step.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.PageRenderer;

class CacheTask
  implements Runnable
{
  final DocumentCacheBuilder owner;
  private final BookItem document;
  private final Handler handler;
  private final PageRenderer pageSource;

  CacheTask(DocumentCacheBuilder builder, BookItem bookItem, Handler handler, PageRenderer pageRenderer)
  {
    this.owner = builder;
    this.document = bookItem;
    this.handler = handler;
    this.pageSource = pageRenderer;
  }

  public void run()
  {
    boolean result = true;

    if (this.owner.prepareLinkDir(this.document) == 2) {
      Message message = new Message();
      message.arg1 = 120;
      this.handler.sendMessage(message);
    }

    if (this.owner.prepareIndex(this.document, this.pageSource) == 2) {
      Message message = new Message();
      message.arg1 = 130;
      this.handler.sendMessage(message);
    }

    if (!this.owner.cancelled) result &= this.owner.cacheTextPages(this.document, this.pageSource);
    if (!this.owner.cancelled) result &= this.owner.cacheThumbnails(this.document, this.pageSource);

    // Cancellation overrides the results: status is 2 even if both steps succeeded before the flag
    // was set. Otherwise status is 0 when every step succeeded and -1 when any step failed.
    if (this.owner.cancelled) {
      this.owner.status = 2;
    } else {
      this.owner.status = (result ? 0 : -1);
    }
  }
}
