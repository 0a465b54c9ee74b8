/*
 * Records the back panel's size and lays the video out again on every global layout pass, not just
 * the first.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.ViewTreeObserver;

class VideoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final VideoViewActivity activity;

	VideoLayoutListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	public void onGlobalLayout() {
		activity.viewWidth = activity.backPanel.getWidth();
		activity.viewHeight = activity.backPanel.getHeight();
		activity.layoutVideo();
	}
}
