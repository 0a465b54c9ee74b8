/*
 * Closes the thumbnail screen with result code -4 and no transition animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ThumbFinishWithFailListener implements View.OnClickListener
{
	final BookThumbActivity activity;

	ThumbFinishWithFailListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}
	@Override
	public void onClick(View v)
	{
		activity.setResult(-4);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
