package jp.TorviVex.SideBooks.bookshelf;

class CoverRetry implements Runnable {
	final CoverLoader loader;

	CoverRetry(CoverLoader loader) {
		this.loader = loader;
	}

	/**
	 * Clears coverLoadPending before asking the shelf for another loader pass.
	 */
	public void run() {
		// カバー読み込みを再実行する
		loader.shelf.coverLoadPending = false;
		loader.shelf.scheduleCoverLoad();
	}
}
