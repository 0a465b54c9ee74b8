package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Rect;

/**
 * Plain holder passed to addSearchHit; fields start as null or zero.
 */
public class TextHit {
	public Rect bounds;
	public int pageIndex;
	public int charIndex;
	public String text;
}
