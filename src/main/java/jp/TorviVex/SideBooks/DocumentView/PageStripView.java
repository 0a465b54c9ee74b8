/*
 * Shows a horizontal strip of page thumbnails centered on the current page. setCurrentPage limits
 * pageCache, keyed by page number strings, to pages within visibleCount / 2 of the current one,
 * then loads thumbnails at once or on a worker thread via ThumbLoadRunnable. Entries with state 0
 * are tried; a found file gives state 2 and a bitmap, a missing one state 1.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PageStripView extends View
{
	
	/** 描画オブジェクト. */
	private Paint paint = new Paint();
	/** 描画元矩形. */
	private Rect srcRect = new Rect();
	/** 描画先矩形. */
	private Rect dstRect = new Rect();
	/**  サムネイル枠内矩形. */
	private Rect clipRect = new Rect();

	/** システム密度. */
	private float density;

	/**
	 * Set by onLayout from the view size and density; setCurrentPage and onDraw read them.
	 */
	private int pageGap;

	private int viewWidth;

	private int viewHeight;

	private float pageWidth;

	private float pageHeight;

	private int visibleCount;

	private int currentPage;

	protected PageRenderer renderer;

	protected BookItem document;

	/** サムネイル表示 */
	protected boolean loadThumbsSynchronously = true;

	/* サムネイルキャッシュ */
	HashMap pageCache = new HashMap();
	/** サムネイル読み込みフラグ */
	boolean loadPending = false;
	/** サムネイル読み込みフラグ */
	boolean coverPending = false;
	/** サムネイル読み込みスレッド */
	Runnable loadTask;
	/** 表紙読み込みスレッド */
	Runnable coverTask;
	/** サムネイルロード用 */
	ArrayList<String> pendingKeys;
	/**  ファイルアイコン. */
	private Bitmap placeholder;


	protected PageStripView(Context context)
	{
		super(context);

		paint.setAntiAlias(false);
		paint.setFilterBitmap(true);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.scaledDensity;
		placeholder = BitmapFactory.decodeResource(
				getResources(),
				getResources().getIdentifier("file_default", "drawable", context.getPackageName()));
	}


  /**
   * Reads each pending page from sourcePath/thumbs with a six-digit number, so page 12 is 000012
   * plus thumbExtension; keys no longer cached are skipped. An IOException deletes the file, so
   * the next pass, which retries state 0, marks the page missing; other failures leave file and
   * state alone.
   */
  final void loadThumbnails()
  {
    for (String key : pendingKeys)
    {
      PageCacheEntry entry = (PageCacheEntry)this.pageCache.get(key);
      int page = Integer.parseInt(key);
      if ((entry == null) || (entry.state != 0))
        continue;
      File imageFile = new File(this.document.sourcePath + "/thumbs/" + String.format("%1$06d", 
        Integer.valueOf(page)) + "." + this.document.thumbExtension);
      if (imageFile.exists())
      {
        try (FileInputStream fis = new FileInputStream(imageFile))
        {
          entry.bitmap = BitmapFactory.decodeStream(fis);
          entry.state = 2;
        }
        catch (IOException e) {
          DebugLog.error(e.getLocalizedMessage());

          imageFile.delete();
        }
        catch (Exception e) {
          DebugLog.error(e.getLocalizedMessage());
        }
      }
      else
        entry.state = 1;
    }
  }

  /**
   * Only one load runs at a time: a request during a load sets loadPending, and ThumbLoadRunnable
   * reposts a load when it finishes. The Handler binds to the calling thread, which receives the
   * results.
   */
  final void startThumbLoad()
  {
    if (this.loadTask != null)
      this.loadPending = true;
    else {
      this.loadPending = false;
      Handler handler = new Handler();
      this.loadTask = new ThumbLoadRunnable(this, handler, this);
      new Thread(this.loadTask).start();
    }
  }

  final void startCoverLoad() {
    if (this.coverTask != null)
      this.coverPending = true;
    else {
      this.coverPending = false;
      Handler handler = new Handler();
      this.coverTask = new CoverLoadRunnable(this, handler, this);
      new Thread(this.coverTask).start();
    }
  }

  protected void setCurrentPage(int page) {
    this.currentPage = page;

    // Entries outside currentPage ± visibleCount / 2 are dropped and their bitmaps recycled; keys
    // are copied first so removal doesn't disturb the iteration.
    ArrayList<String> keys = new ArrayList<String>(this.pageCache.keySet());
    for (String key : keys)
    {
      int p = Integer.parseInt(key);
      if ((p < this.currentPage - this.visibleCount / 2) || (p > this.currentPage + this.visibleCount / 2))
      {
        PageCacheEntry entry = (PageCacheEntry)this.pageCache.get(key);

        if (entry.bitmap != null) {
          entry.bitmap.recycle();
          entry.bitmap = null;
        }

        this.pageCache.remove(key);
      }
    }

    // For visibleCount 5 and page 10 this covers pages 8 to 12, skipping pages below 1, past
    // totalPage or already cached.
    for (int p = this.currentPage - this.visibleCount / 2; p <= this.currentPage + this.visibleCount / 2; p++) {
      if ((p <= 0) || (p > this.document.totalPage) || ((PageCacheEntry)this.pageCache.get(String.valueOf(p)) != null))
        continue;
      this.pageCache.put(String.valueOf(p), new PageCacheEntry());
    }

    // Snapshot of the keys to load; a synchronous load redraws and starts the cover load right
    // away.
    this.pendingKeys = new ArrayList<String>(this.pageCache.keySet());
    if (this.loadThumbsSynchronously) {
      loadThumbnails();
      invalidate();
      startCoverLoad();
    } else {
      startThumbLoad();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int baseOffset = (this.viewWidth - (int)this.pageWidth) / 2;
    int pageStep = (int)this.pageWidth + this.pageGap;

    for (int page = this.currentPage - this.visibleCount / 2; page <= this.currentPage + this.visibleCount / 2; page++) {
      PageCacheEntry entry = (PageCacheEntry)this.pageCache.get(String.valueOf(page));
      if (entry != null)
      {
        Bitmap useBm;
        if ((entry.state == 2) && (entry.bitmap != null))
          useBm = entry.bitmap;
        else {
          useBm = this.placeholder;
        }
        int pos;
        // With direction 1 later pages go left of the current one, otherwise right.
        if (this.document.direction == 1)
          pos = baseOffset + (this.currentPage - page) * pageStep;
        else {
          pos = baseOffset + -(this.currentPage - page) * pageStep;
        }
        float bmWidth = useBm.getWidth();
        float bmHeight = useBm.getHeight();
        float x;
        float y;
        // Fits the bitmap keeping its aspect: a 200x100 bitmap in an 85x100 slot is wider, so x is
        // 0 and y = (100 - 42.5) / 2 = 28.75 top and bottom.
        if (bmWidth / bmHeight > this.pageWidth / this.pageHeight) {
          x = 0.0F;
          y = (this.pageHeight - this.pageWidth / bmWidth * bmHeight) / 2.0F;
        }
        else {
          y = 0.0F;
          x = (this.pageWidth - this.pageHeight / bmHeight * bmWidth) / 2.0F;
        }
        this.srcRect.set(0, 0, (int)bmWidth, (int)bmHeight);
        this.dstRect.set(pos + (int)x, (int)y, pos + (int)this.pageWidth - (int)x, (int)this.pageHeight - (int)y);

        canvas.drawBitmap(useBm, this.srcRect, this.dstRect, this.paint);
        if (this.currentPage - page == 0) {
          // The current page's border stroke, twice lineWidth, is centred lineWidth inside dstRect
          // so it stays within the thumbnail.
          int lineWidth = (int)(this.density * 2.0F / 2.0F);
          this.paint.setColor(-11371284);
          this.paint.setStrokeWidth(lineWidth * 2);
          this.paint.setStyle(Paint.Style.STROKE);
          clipRect.set(this.dstRect.left + lineWidth, this.dstRect.top + lineWidth,
            this.dstRect.right - lineWidth, 
            this.dstRect.bottom - lineWidth);
          canvas.drawRect(clipRect, this.paint);
        }
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    this.viewWidth = (right - left);
    this.viewHeight = (bottom - top);

    // Pages are as tall as the view, 85% as wide and 4 * density apart; width 1000, height 200 and
    // density 2 give step 178 and visibleCount 1000 / 178 + 1 = 6.
    this.pageGap = ((int)(this.density * 4.0F));
    this.pageHeight = this.viewHeight;
    this.pageWidth = ((int)(this.pageHeight * 0.85F));
    this.visibleCount = (this.viewWidth / ((int)this.pageWidth + this.pageGap) + 1);

    // Rebuilds the cache for the new size once a page is set.
    if (this.currentPage > 0)
      setCurrentPage(this.currentPage);
  }
}
