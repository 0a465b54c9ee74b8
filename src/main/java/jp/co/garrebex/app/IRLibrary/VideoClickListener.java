/*
 * Closes the video activity when the attached view is clicked.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
	final VideoViewActivity activity;

	VideoClickListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.closeActivity();
	}
}
