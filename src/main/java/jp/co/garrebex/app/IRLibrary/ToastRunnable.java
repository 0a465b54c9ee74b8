/*
 * Shows a short toast through the single Toast kept on AppGlobal, so a new message replaces the
 * shown text instead of queuing another toast.
 */
package jp.co.garrebex.app.IRLibrary;

import android.widget.Toast;

//Toast発行
class ToastRunnable implements Runnable {
	final AppGlobal app;
	private final String msg;

	ToastRunnable(final AppGlobal app, final String msg) {
		this.app = app;
		this.msg = msg;
	}

	public void run() {
		if (app.toast == null) {
			app.toast = Toast.makeText(app.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			app.toast.setText(msg);
		}
		app.toast.show();
	}
}
