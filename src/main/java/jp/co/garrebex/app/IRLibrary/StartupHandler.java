/*
 * Receives CleanupRunnable's result. Message -1 shows the storage warning and closes the start
 * screen with an animation; any other message proceeds to checkUpdate.
 */
package jp.co.garrebex.app.IRLibrary;

import android.os.Handler;
import android.os.Message;

class StartupHandler extends Handler {
	final AppStartActivity ma;

	StartupHandler(final AppStartActivity ma) {
		this.ma = ma;
	}

	@Override
	public void handleMessage(final Message msg) {
		if (msg.what == -1) {
			ma.app.showToast(ma.getString(R.string.msg_storage_remainder));
			ma.finish();
			ma.overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
		} else {
			ma.checkUpdate();
		}
	}
}
