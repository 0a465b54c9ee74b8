/*
 * Runnable that calls handleAction(2) on the book of the given zoom animation.
 */
package jp.TorviVex.SideBooks.DocumentView;

class RedrawTask implements Runnable {
	final ZoomAnimation task;
	RedrawTask(ZoomAnimation task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.view.book.handleAction(2);
	}
}
