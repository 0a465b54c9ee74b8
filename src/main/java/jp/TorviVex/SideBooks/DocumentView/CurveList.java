package jp.TorviVex.SideBooks.DocumentView;

import java.util.ArrayList;

/**
 * Work list of the curl mesh (points, shadows or cut positions).
 */
class CurveList extends ArrayList {
	final PageCurlRenderer renderer;

	CurveList(PageCurlRenderer renderer, int capacity) {
		super(capacity);
		this.renderer = renderer;
	}

	/** Removes and returns the item at index. */
	Object take(int index) {
		return remove(index);
	}

	void insert(int index, Object item) {
		add(index, item);
	}
}
