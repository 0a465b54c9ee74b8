/*
 * Closes the thumbnail screen with result code -2 and no transition animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ThumbFinishListener implements View.OnClickListener
{
	final BookThumbActivity activity;

	ThumbFinishListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}
	@Override
	public void onClick(View v)
	{
		activity.setResult(-2);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
