/*
 * Draws an item's icon bitmap scaled into this view, at half opacity when the item counts as not
 * yet available. Callers set item, icon and isAvailable before the view is drawn. A null icon
 * draws nothing, and item must be set whenever icon is.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public class BookIconView extends View {
	
	public BookItem item;
	public Bitmap icon = null;
	public boolean isAvailable;
	public int startLeft;
	public int startTop;
	public boolean hasCover = false;
	
	private Paint paint = new Paint();
	
	public BookIconView(Context context) {
		super(context);
		setTag("BookIcon");
		
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setFilterBitmap(true);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (icon != null) {
			int w = this.getWidth();
			int h = this.getHeight();
			int w2 = icon.getWidth();
			int h2 = icon.getHeight();
			Rect from = new Rect(0, 0, w2, h2);
			// Every margin here is zero, so the bitmap may use the whole view.
			int maxWidth = w - 0;
			int maxHeight = h - 0;
			int l = 0;
			int t = 0;
			int margin = 0;
			int b;
			int r;
			if (item.isSeparator == 1) {
				margin = (int)(maxWidth * 0);
			}
			// Anything except a local folder is fitted to the view. Example: a 100x150 view and a
			// 200x100 icon give h2 = 100*100/200 = 50 and t = 150-50 = 100, so the icon fills the
			// destination rect (0,100,100,150) at the bottom.
			if (item.isLocal != 1 || item.isFolder != 1) {
				if (w2 > h2) { //横長は幅に収める
					h2 = h2 * maxWidth / w2;
					t = maxHeight - h2;
					maxHeight = h2;
					w2 = maxWidth;
				} else { //高さは全部使い、横は中央に寄せる
					w2 = w2 * maxHeight / h2;
					l = (maxWidth - w2) / 2;
				}
			} else { 
				//ローカルのフォルダの場合
				w2 = (int)((float)maxHeight / (float)h2 * (float)w2);
			}

			b = margin + (t + maxHeight + margin);
			r = w2 + l + margin;

			Rect to = new Rect(l, t + margin + margin, r, b);
			File f = new File(item.directory + "/" + item.fileName + "." + item.extension);
			// Full opacity applies when synced pages reach a nonzero page count, the file exists,
			// the size is zero or less, or the view is not available. Otherwise alpha 127 dims the
			// icon. BookListAdapter.getView applies the same rule to the row text.
			if ((item.syncState >= item.totalPage && item.totalPage != 0)
					|| f.exists()
					|| item.fileSize <= 0
					|| !isAvailable
			) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(127);
			}
			if (icon != null) {
				canvas.drawBitmap(icon, from, to, paint);
			}
		}
	}
		
}
