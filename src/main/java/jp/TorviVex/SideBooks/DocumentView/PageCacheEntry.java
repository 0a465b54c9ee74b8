package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Bitmap;

/**
 * One thumbnail slot of PageStripView. state: 0 new, 1 no thumbnail file, 2 bitmap ready.
 */
class PageCacheEntry {
	int state = 0;
	Bitmap bitmap;
}
