/*
 * Polling step: starts preloading, loads pages unless a page seek is active, and then schedules
 * the owner's pageLoadRunnable after 100 ms.
 */
package jp.TorviVex.SideBooks.DocumentView;

class PeriodicUpdateRunnable implements Runnable {
	final DocumentMainView owner;
	
	PeriodicUpdateRunnable(DocumentMainView owner) {
		this.owner = owner;
	}
	
	public void run() {
		owner.startPreloadTask();
		if (!owner.pageSeekActive) {
			owner.startPageLoad();
		}
		owner.handler.postDelayed(owner.pageLoadRunnable, 100);
	}
}
