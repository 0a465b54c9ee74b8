package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Rect;

/**
 * Plain holder passed to onLinkTapped; fields start as null or zero.
 */
public class TextHit {
	public Rect bounds;
	public int pageIndex;
	public int targetPage;
	public String text;
}
