/*
 * Background job that renders the current page at 85 percent of the preview surface's size. It
 * then stores the page with a same-sized ARGB_8888 mask bitmap and posts PreviewDoneRunnable to
 * the owner's handler.
 */
package jp.co.garrebex.app.IRLibrary;

import android.graphics.Bitmap;

class PagePreviewRenderer implements Runnable {
	final MarginSettingActivity owner;
	
	PagePreviewRenderer(MarginSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int pageOnStart = owner.currentPage;
		Bitmap pageBmp = owner.documentLoader.renderPage(pageOnStart, (float)(owner.surfaceView.getWidth() * 0.85f), (float)(owner.surfaceView.getHeight() * 0.85f), null, (owner.settingMode == 1));

		// Render again if the page changed meanwhile or rendering failed
		if ((pageOnStart != owner.currentPage) || (pageBmp == null)) {
			// The same job runs on a fresh thread, so it keeps retrying while rendering returns
			// null.
			new Thread(this).start();
		} else {
			owner.baseBitmap = pageBmp;
			owner.maskBitmap = Bitmap.createBitmap(owner.baseBitmap.getWidth(), owner.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			owner.handler.post(new PreviewDoneRunnable(this));
		}
	}
}
