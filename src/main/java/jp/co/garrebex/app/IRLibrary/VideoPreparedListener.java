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
		// Seeks to the saved position before the progress dialog closes and the layout is done.
		activity.videoView.seekTo(activity.savedPosition);
		if (activity.progressDialog != null) {
			if (activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		activity.videoWidth = mp.getVideoWidth();
		activity.videoHeight = mp.getVideoHeight();
		activity.layoutVideo();
		activity.videoView.requestFocus();
		// Playback starts here only when savedPosition is 0; a restored position does not start
		// playback in this method.
		if (activity.savedPosition == 0)
			activity.videoView.start();
		activity.setControlsVisible(true);
	}
}
