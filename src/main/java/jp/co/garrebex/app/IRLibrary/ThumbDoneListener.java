/*
 * Closes the thumbnail screen with result 0, like ThumbCloseListener, but without animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ThumbDoneListener implements View.OnClickListener
{
	final BookThumbActivity activity;

	ThumbDoneListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}
	@Override
	public void onClick(View v)
	{
		activity.setResult(0);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
