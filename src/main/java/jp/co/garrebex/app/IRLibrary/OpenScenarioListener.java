/*
 * Click handler that opens the ScenarioActivity class inside the app's own package, looked up by
 * name at run time. It passes the current book item and request code 1000, so the bookmark
 * activity receives the result.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.Intent;
import android.view.View;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class OpenScenarioListener implements View.OnClickListener {
	final BookMarkActivity activity;

	OpenScenarioListener(final BookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
        String packageName = this.activity.appGlobal.getPackageName();
        String nextActivityName = packageName + ".ScenarioActivity";
        try {
           	Intent intent = new Intent(this.activity.getApplicationContext(), Class.forName(nextActivityName));
       		intent.putExtra("bookItemBean", this.activity.bookItem);
       		this.activity.startActivityForResult(intent, 1000);
       		this.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
       } catch (ClassNotFoundException e) {
           DebugLog.error(e.getLocalizedMessage());
       }
	}
}
