package jp.TorviVex.SideBooks.bookshelf;

import android.graphics.Bitmap;

/**
 * Applies one loader result to its icon view. A null bitmap gets a generated cover and keeps
 * isHighlighted false, so later passes read the file again.
 */
class CoverPoster implements Runnable {
	final CoverLoader loader;
	private final Bitmap bitmap;
	private final BookIconView item;

	CoverPoster(CoverLoader loader, Bitmap bitmap, BookIconView item) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.item = item;
	}

	public void run() {
		Bitmap bm;
		if (bitmap == null) {
			// カバーファイルが読み込めなかった場合は代わりの画像を生成する
			bm = loader.shelf.getCoverBitmap(this.item.item, 190, 190, 5);
			item.isHighlighted = false;
		} else {
			bm = this.bitmap;
			item.isHighlighted = true;	// 正規のカバーを挿入
		}
		item.icon = bm;
		item.invalidate();
	}
}
