/*
 * Button click that opens the options menu of the host given at construction. The host is kept
 * apart from the activity field.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class OptionsMenuListener implements View.OnClickListener
{
	private final BookShelfViewActivity host;
	final BookShelfViewActivity activity;

	OptionsMenuListener(BookShelfViewActivity outer, BookShelfViewActivity host)
	{
		activity=outer;
		this.host = host;
	}

	@Override
	public void onClick(View v)
	{
		host.openOptionsMenu();
	}
}
