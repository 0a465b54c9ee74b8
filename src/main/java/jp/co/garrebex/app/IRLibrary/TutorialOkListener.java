/*
 * On confirming the tutorial dialog, stores 1 under Tutorial_intLocal in the app preferences.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class TutorialOkListener implements DialogInterface.OnClickListener
{
	final BookShelfViewActivity activity;

	TutorialOkListener(BookShelfViewActivity outer)
	{
		activity=outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.app.preferences.saveInt("Tutorial_intLocal",1);
	}
}
