/*
 * Hides the video controls but keeps their space. The touch listener checks for this INVISIBLE
 * state.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class VideoControllerHideRunnable implements Runnable {
	final VideoViewActivity activity;

	VideoControllerHideRunnable(VideoViewActivity activity) {
		this.activity = activity;
	}

	public void run () {
		activity.controlPanel.setVisibility(View.INVISIBLE);
	}
}
