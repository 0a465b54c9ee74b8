/*
 * Shows or hides the video controls each time the screen is touched.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchListener implements View.OnTouchListener {
	final VideoViewActivity activity;

	VideoTouchListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event) {
		// The else belongs to the inner visibility test, so only ACTION_DOWN toggles the controls.
		// Move and up events change nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			if (activity.controlPanel.getVisibility() == View.INVISIBLE)
				activity.setControlsVisible(true);
			else
				activity.setControlsVisible(false);			
		// Returns true for every event, so touches never reach the views beneath.
		return true;
	}
}
