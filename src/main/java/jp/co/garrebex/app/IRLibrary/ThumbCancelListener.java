/*
 * Closes the thumbnail screen with result code -1 and no transition animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ThumbCancelListener implements View.OnClickListener
{
	final BookThumbActivity activity;

	ThumbCancelListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}
	@Override
	public void onClick(View v)
	{
		activity.setResult(-1);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
