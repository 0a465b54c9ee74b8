/*
 * Handles a shelf long press. It clears longPressTask, reports pressedBook to the listener, fades
 * the highlight, and only then clears pressedBook.
 */
package jp.TorviVex.SideBooks.bookshelf;

class ClearSelectionTask implements Runnable {
	
	final BookShelfView shelf;
	
	ClearSelectionTask(BookShelfView shelf) {
		this.shelf = shelf;
	}	
	
	public void run() {
		this.shelf.longPressTask = null;
		this.shelf.listener.onShelfItemLongPressed(this.shelf.pressedBook);
		this.shelf.fadeHighlight(BookShelfView.animationDuration);
		this.shelf.pressedBook = null;
	}
}
