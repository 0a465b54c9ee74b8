/*
 * Opens the Dropbox screen from the bookshelf, passing the current folder's path as an extra and
 * the vertical-free open animation.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

class DropboxLaunchListener implements View.OnClickListener
{
	private final String packageName;
	final BookShelfViewActivity activity;

	DropboxLaunchListener(BookShelfViewActivity outer, String p)
	{
		activity=outer;
		packageName = p;
	}

	@Override
	public void onClick(View v)
	{
		String cName=packageName+".DropboxActivity";

		Intent i = new Intent();
		i.setClassName(packageName,cName);
		// The path is folderPath plus fileName plus a slash; e.g. "/shelf/" and "comics" give
		// "/shelf/comics/".
		i.putExtra("bookShelfPath",activity.currentFolder.folderPath + activity.currentFolder.fileName+"/");
		// The result returns under request code 8000.
		activity.startActivityForResult(i,8000);
		activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_state_nochange);
	}
}
