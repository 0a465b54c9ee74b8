/*
 * Returns from the thumbnail screen to the viewed page with result 0; the exit animation depends
 * on the animationType preference.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class ThumbCloseListener implements View.OnClickListener
{
	final BookThumbActivity activity;

	ThumbCloseListener(BookThumbActivity outer)
	{
		this.activity = outer;
	}

	@Override
	public void onClick(View v)
	{
		//閲覧ページに戻る
		activity.setResult(0);
		activity.finish();

		// Type 0 gives no animation; any other value slides the screen out.
		if(activity.app.preferences.animationType == 0)activity.overridePendingTransition(R.anim.activity_noanime, R.anim.activity_noanime);
		else activity.overridePendingTransition(R.anim.activity_state_nochange, R.anim.activity_close_exit);
	}
}
