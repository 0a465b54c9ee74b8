/*
 * Runs when the media is ready to play. It restores the saved position, closes the progress
 * dialog, lays the video out at its real size and shows the controls.
 */
package jp.co.garrebex.app.IRLibrary;

import android.media.MediaPlayer;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoViewActivity activity;

	VideoPreparedListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	public void onPrepared(MediaPlayer mp) {
		DebugLog.log("VideoActivity", "onPrepared");
		activity.video.seekTo(activity.savedPosition);
		if (activity.pd != null) {
			if (activity.pd.isShowing())
				activity.pd.dismiss();
			// Clears the field so a later prepare does not dismiss a dialog twice.
			activity.pd = null;
		}
		activity.videoWidth = mp.getVideoWidth();
		activity.videoHeight = mp.getVideoHeight();
		activity.layoutVideo();
		activity.video.requestFocus();
		// Autoplay happens only from the beginning: a savedPosition of 0 starts playback, while
		// any resumed position stays paused after the seek.
		if (activity.savedPosition == 0)
			activity.video.start();
		activity.setControlsVisible(true);
	}
}
