/*
 * Loads cover bitmaps for the shelf's icon views, one pass per run. It walks a copy of
 * shelf.items, reads a cover file for each icon that overlaps the visible scroll window and has no
 * real cover, and posts the result to shelf.handler as a CoverPoster. Off-screen icons past the
 * 30th drop their image. A pinch ends the pass and cancels any retry. Otherwise a set
 * coverLoadPending or detached flag queues a CoverRetry. shelf.coverLoadTask is cleared last.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

class CoverLoader implements Runnable {
	final BookShelfView shelf;

	CoverLoader(BookShelfView shelf) {
		this.shelf = shelf;
	}

	public void run() {
		shelf.detached = false;
		int itemIndex = 0;
		for (final BookIconView view: new ArrayList<BookIconView>(shelf.items)) {
			itemIndex++;
			// Overlap test against the window from lastScrollY to lastScrollY + viewHeight. With
			// lastScrollY 400 and viewHeight 800, a view spanning 1150 to 1300 counts, while one
			// spanning 1200 to 1350 does not.
			if((view.getTop() < shelf.lastScrollY + shelf.viewHeight) && (view.getBottom() > shelf.lastScrollY)){
				//表示範囲内にある本のカバー画像で未読み込みのものを読み込む
				if (!view.hasCover) {
					// Only items without a real cover get here. A generated placeholder leaves
					// hasCover false, so each pass tries the file again.
					try {
						Bitmap coverBitmap = null;
						// Local folder items read cover_w.png unchanged; every other item reads
						// cover.png and gets a drop shadow at 190 by 190.
						if (view.item.isFolder != 0 && view.item.isLocal != 0) {
							final File iconFile = new File(view.item.sourcePath+"/thumbs/cover_w.png");
							if (iconFile.exists()) {
								FileInputStream fis = new FileInputStream(iconFile);
								coverBitmap = BitmapFactory.decodeStream(fis);
								fis.close();
							}
						}
						else {
							final File readableCoverFile = new File(view.item.sourcePath+"/thumbs/cover.png");
							if (readableCoverFile.exists()) {
								FileInputStream fis = new FileInputStream(readableCoverFile);
								coverBitmap = shelf.createDropShadow (BitmapFactory.decodeStream(fis), 190, 190, 5);
								fis.close();
							}
						}
						// Posted even when coverBitmap is null, so the icon still receives a
						// generated cover on the handler's thread.
						shelf.handler.post(new CoverPoster(this, coverBitmap, view));
					}
					catch (IOException e) {
						// 読み込みに失敗した場合はカバーファイルを削除する
						final File readableCoverFile = new File(view.item.sourcePath+"/thumbs/cover.png");
						if (readableCoverFile.exists())
							readableCoverFile.delete();
					}
				}
			} else if (itemIndex > 30) {
			// 31件目以降で表示範囲外のものは画像を解放し、次回再ロードさせる
				view.icon = null;
				view.hasCover = false;
			}
			if (shelf.pinching) {
				// ピンチ中は読み込みを中断し、再実行も取り消す
				shelf.coverLoadPending = false;
				shelf.detached = false;
				break;
			}
		}
		if (shelf.coverLoadPending || shelf.detached) {
			// 500ms後に再実行をスケジュールする
			shelf.handler.postDelayed(new CoverRetry(this), 500);
		}
		shelf.coverLoadTask = null;
	}
}
