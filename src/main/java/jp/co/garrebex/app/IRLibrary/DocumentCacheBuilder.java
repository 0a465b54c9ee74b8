/*
 * Builds an on-disk cache for a book under its sourcePath: folders, one text file per page, a
 * thumbnail per page and, for local books, a cover. startCaching resets the shared state and runs
 * CacheTask on a new thread, which calls the package-level steps in order. The fields status,
 * progress and cancelled are volatile, so other threads can poll progress and status and set
 * cancelled to stop the page loops. Progress adds 30 for text, plus 100 for thumbnails, or 70 for
 * pdf.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.DebugLog;
import jp.TorviVex.SideBooks.DocumentView.PageRenderer;

public class DocumentCacheBuilder
{
  /**
   * 1 while running, then 0 on success, -1 on failure or 2 when cancelled; set by startCaching and
   * CacheTask.
   */
  public volatile int status;
  public volatile float progress;
  public volatile boolean cancelled;
  private AppGlobal appGlobal;

  public DocumentCacheBuilder(Context context)
  {
    this.appGlobal = ((AppGlobal)context);
  }

  /**
   * Returns 1 when linkannot.txt exists; otherwise it creates the book folder, without the file,
   * and returns 2.
   */
  final int prepareLinkDir(BookItem document) {
    File linkannot = new File(document.sourcePath + "/linkannot.txt");
    int result;
    if (linkannot.exists()) {
      result = 1;
    } else {
      linkannot = new File(document.sourcePath);
      linkannot.mkdirs();
      result = 2;
    }
    return result;
  }

  /**
   * Same check for index.xml; when it returns 2 it also calls pageRenderer.isAvailable() and
   * ignores the result.
   */
  final int prepareIndex(BookItem document, PageRenderer pageRenderer)
  {
    File index = new File(document.sourcePath + "/index.xml");
    int result;
    if (index.exists()) {
      result = 1;
    } else {
      index = new File(document.sourcePath);
      index.mkdirs();
      pageRenderer.isAvailable();
      result = 2;
    }
    return result;
  }

  final boolean cacheTextPages(BookItem document, PageRenderer pageRenderer)
  {
    File textDir = new File(document.sourcePath + "/text");
    textDir.mkdirs();
    boolean result = true;

    // A folder already holding totalPage entries is taken as complete and adds the full 30 at
    // once; totalPage 0 also takes this path.
    if (textDir.listFiles().length < document.totalPage) {
      int count = 0;
      int pageNo = 1;
      for (; pageNo <= document.totalPage; pageNo++) {
        if (this.cancelled)
          break;
        // File names are six-digit, zero-padded page numbers: page 7 is 000007.txt.
        String path = document.sourcePath + "/text/" + String.format("%1$06d", pageNo) + ".txt";
        File pageFile = new File(path);
        if (!pageFile.exists()) {
          String text = pageRenderer.getPageText(pageNo);
          // A page with no text writes nothing and is not counted, so the result becomes false.
          if (text != null) {
            try {
              OutputStream out = new FileOutputStream(pageFile);
              try {
                out.write(text.getBytes());
              } finally {
                out.close();
              }
              count++;
              // Each cached or already present page adds 30/totalPage; with 10 pages that is 3.0
              // each, reaching 30 only when no page fails.
              this.progress += 30.0F / document.totalPage;
            } catch (Exception e) {
              DebugLog.error(e.getLocalizedMessage());
              // A partly written page would pass as cached on the next run.
              pageFile.delete();
            }
          }
        } else {
          count++;
          this.progress += 30.0F / document.totalPage;
        }
      }
      // False when a page failed or the loop stopped on cancel.
      result = count == document.totalPage;
    } else {
      this.progress += 30.0F;
    }
    return result;
  }

  final boolean cacheThumbnails(BookItem document, PageRenderer pageRenderer)
  {
    float step = 100.0F;
    String cacheExtension = this.appGlobal.normalizeExtension(document.extension);
    // Thumbnails add 70 for pdf, making text plus thumbnails total 100; other types add 100 here.
    if (cacheExtension.equals("pdf")) step = 70.0F;

    File thumbsDir = new File(document.sourcePath + "/thumbs");
    thumbsDir.mkdirs();
    boolean result = false;
    // Counts as complete only with totalPage + 1 files, the pages' and the cover. With 10 pages,
    // 10 files still enter the loop, which skips pages already present.
    if (thumbsDir.listFiles().length < document.totalPage + 1) {
      // Pages are rendered into 400 by 400 and the matrix halves them, so a 400-pixel-wide render
      // becomes 200 pixels wide.
      float scale = 0.5F;
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      int count = 0;
      int pageNo = 1;
      for (; pageNo <= document.totalPage; pageNo++) {
        if (this.cancelled)
          break;
        String path = document.sourcePath + "/thumbs/" + String.format("%1$06d", pageNo) + "." + document.thumbExtension;
        File thumbFile = new File(path);
        if (!thumbFile.exists()) {
          float w = 400.0F;
          float h = 400.0F;
          Bitmap bitmap = pageRenderer.renderPage(pageNo, w, h, null, true);
          if (bitmap != null) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
          }
          // A failed render or write leaves the page uncounted and adds no progress.
          if (bitmap != null && writePng(bitmap, thumbFile)) {
            count++;
            this.progress += step / document.totalPage;
          }
        } else {
          count++;
          this.progress += step / document.totalPage;
        }
      }
      // A local book's cover: the cover page cropped to the cover setting (MarginSettingActivity).
      File coverFile = new File(document.sourcePath + "/thumbs/cover.png");
      // The cover is not counted, so a missing cover never makes the result false.
      if (document.isLocal != 0 && !coverFile.exists() && !this.cancelled) {
        Bitmap bitmap = pageRenderer.renderPage(document.coverPage, 400.0F, 400.0F, null, true);
        if (bitmap != null) {
          // cMarginW and cMarginH act as right and bottom edges, not sizes. With width 400,
          // cMarginX 0.1 and cMarginW 0.9, x is 40 and the crop is 360 - 40 = 320 wide, which the
          // matrix halves to 160.
          int x = (int)(bitmap.getWidth() * document.cMarginX);
          int y = (int)(bitmap.getHeight() * document.cMarginY);
          writePng(Bitmap.createBitmap(bitmap, x, y, (int)(bitmap.getWidth() * document.cMarginW) - x, (int)(bitmap.getHeight() * document.cMarginH) - y, matrix, true), coverFile);
        }
      }
      result = count == document.totalPage;
    }
    else {
      this.progress += step;
      result = true;
    }
    return result;
  }

  // Writes the bitmap as a PNG file and recycles it; false when the file could not be written.
  private boolean writePng(Bitmap bitmap, File file)
  {
    boolean written = false;
    try {
      OutputStream out = new FileOutputStream(file);
      try {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } finally {
        out.close();
      }
      written = true;
    }
    catch (Exception e)
    {
      DebugLog.error(e.getLocalizedMessage());
      file.delete();
    }
    // The bitmap is recycled on success and failure alike, so callers must not use it afterwards.
    bitmap.recycle();
    return written;
  }

  public void startCaching(BookItem document, Handler handler, PageRenderer pageRenderer)
  {
    // Reset before the thread starts, so pollers never see the previous run's values.
    this.progress = 0.0F;
    this.cancelled = false;
    this.status = 1;
    CacheTask cacheTask = new CacheTask(this, document, handler, pageRenderer);
    Thread thread = new Thread(cacheTask);
    thread.start();
  }
}
