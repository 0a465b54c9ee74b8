package jp.co.garrebex.app.IRLibrary;

import android.view.View;

/**
 * Runs on the owner's handler after a preview render: draws the overlay, clears loadTask and hides
 * the spinner.
 */
class PreviewDoneRunnable implements Runnable {
	final PagePreviewRenderer owner;
	
	PreviewDoneRunnable(PagePreviewRenderer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.drawOverlay();
		owner.owner.loadTask = null;
		owner.owner.loadingSpinner.setVisibility(View.INVISIBLE);
	}
}
