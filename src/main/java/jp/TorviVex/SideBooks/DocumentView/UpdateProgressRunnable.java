/*
 * Sets the seek bar to currentPage minus one, so page 1 shows progress 0.
 */
package jp.TorviVex.SideBooks.DocumentView;

class UpdateProgressRunnable implements Runnable {
	final DocumentMainView owner;
	
	UpdateProgressRunnable(DocumentMainView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.pageSeekBar.setProgress(owner.currentPage - 1);
	}
}
