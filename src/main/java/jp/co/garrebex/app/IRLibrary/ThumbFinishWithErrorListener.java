/*
 * Closes the thumbnail screen with result code -5 and no transition animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ThumbFinishWithErrorListener implements View.OnClickListener
{
	final BookThumbActivity activity;

	ThumbFinishWithErrorListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}
	@Override
	public void onClick(View v)
	{
		activity.setResult(-5);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
	}
}
