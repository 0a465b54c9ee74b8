/*
 * Closes the video activity when the dialog is cancelled, for example with the back key.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class VideoCancelListener implements DialogInterface.OnCancelListener {
	final VideoViewActivity activity;

	VideoCancelListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		activity.closeActivity();
	}
}
