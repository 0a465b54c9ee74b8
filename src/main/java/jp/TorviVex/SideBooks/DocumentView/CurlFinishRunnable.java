package jp.TorviVex.SideBooks.DocumentView;

class CurlFinishRunnable implements Runnable {
	final DocumentMainView owner;

	CurlFinishRunnable(DocumentMainView owner, int dir) {
		this.owner = owner;
		this.dir = dir;
	}

	@Override
	public void run() {
		// Runs on the UI thread after a curl ends: +1 or -1 turns the spread, 0 only restarts
		// the link blinking.
		owner.movePages(dir);
	}

	private final int dir;
}
