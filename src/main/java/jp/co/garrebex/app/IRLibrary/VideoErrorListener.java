/*
 * When playback fails, closes the video activity and shows a failure message.
 */
package jp.co.garrebex.app.IRLibrary;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final VideoViewActivity activity;

	VideoErrorListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	public boolean onError(final MediaPlayer mp, int what, int extra) {
		activity.closeActivity();
		activity.app.showToast(activity.getString(R.string.msg_Download_faled));
		// Returning false tells MediaPlayer the error was not handled, so its completion listener
		// is called too.
		return false;
	}
}
