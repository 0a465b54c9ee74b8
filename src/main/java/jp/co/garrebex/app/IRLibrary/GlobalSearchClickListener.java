/*
 * Starts the global book search screen from the bookshelf with the current path passed as
 * currentFolderID, and waits for its result.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

class GlobalSearchClickListener implements View.OnClickListener
{
	private final String packageName;
	final BookShelfViewActivity activity;

	GlobalSearchClickListener(BookShelfViewActivity outer, String p)
	{
		activity=outer;
		packageName = p;
	}
	@Override
	public void onClick(View v)
	{
		String cName=packageName+".BookGlobalSearchActivity";

		Intent i = new Intent();
		i.setClassName(packageName,cName);
		i.putExtra("currentFolderID",activity.currentPath);
		// Code 4000 lets the bookshelf tell this result apart from account (5000) and Dropbox
		// (8000) results.
		activity.startActivityForResult(i,4000);
		activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_state_nochange);
	}
}
