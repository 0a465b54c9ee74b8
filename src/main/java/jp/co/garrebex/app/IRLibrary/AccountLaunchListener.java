/*
 * Opens the account screen from the bookshelf. The target activity is named by the package passed
 * in, and it slides in while the shelf stays still.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

class AccountLaunchListener implements View.OnClickListener
{
	private final String packageName;
	final BookShelfViewActivity activity;

	AccountLaunchListener(BookShelfViewActivity outer, String p)
	{
		activity=outer;
		packageName = p;
	}
	@Override
	public void onClick(View v)
	{
		//アカウント一覧へ
		String cName=packageName+".AccountActivity";

		Intent i = new Intent();
		i.setClassName(packageName,cName);
		// Request code 5000 tags the result that comes back to the bookshelf activity.
		activity.startActivityForResult(i,5000);
		activity.overridePendingTransition(R.anim.activity_open_enter_v, R.anim.activity_state_nochange);
	}
}
