package jp.TorviVex.SideBooks.bookshelf;

import android.graphics.Bitmap;

/**
 * Applies one loader result to its icon view. A null bitmap gets a generated cover and keeps
 * hasCover false, so later passes read the file again.
 */
class CoverPoster implements Runnable {
	final CoverLoader loader;
	private final Bitmap bitmap;
	private final BookIconView iconView;

	CoverPoster(CoverLoader loader, Bitmap bitmap, BookIconView iconView) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.iconView = iconView;
	}

	public void run() {
		Bitmap bm;
		if (bitmap == null) {
			// カバーファイルが読み込めなかった場合は代わりの画像を生成する
			bm = loader.shelf.getCoverBitmap(this.iconView.item, 190, 190, 5);
			iconView.hasCover = false;
		} else {
			bm = this.bitmap;
			iconView.hasCover = true;	// 正規のカバーを挿入
		}
		iconView.icon = bm;
		iconView.invalidate();
	}
}
