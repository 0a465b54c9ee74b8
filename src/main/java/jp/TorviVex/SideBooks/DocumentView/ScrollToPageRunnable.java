/*
 * Scrolls the owner by the stored page value, then starts link blinking and resets pendingMove to
 * 0 if a move was pending.
 */
package jp.TorviVex.SideBooks.DocumentView;

class ScrollToPageRunnable implements Runnable {
	final DocumentMainView owner;
	
	ScrollToPageRunnable(DocumentMainView owner, int n) {
		this.owner = owner;
		page = n;
	}

	@Override
	public void run() {
		owner.scrollByPages(page);
		if (owner.pendingMove > 0) {
			owner.overlayView.setBlinking(true);
			owner.pendingMove = 0;
		}
	}

	private final int page;
}
