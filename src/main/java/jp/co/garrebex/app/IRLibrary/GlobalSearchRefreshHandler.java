/*
 * Closes the progress dialog if it is still open. On arg1 1 it shows a download-failed toast;
 * otherwise it tells the result adapter that its data has changed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class GlobalSearchRefreshHandler extends Handler {
	final BookGlobalSearchActivity activity;
	
	GlobalSearchRefreshHandler(BookGlobalSearchActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		
		if (message.arg1 == 1) {
			activity.appGlobal.showToast(activity.getString(R.string.msg_Download_faled));
		} else {
			// 結果を表示する
			activity.resultAdapter.notifyDataSetChanged();
		}
	}
}
