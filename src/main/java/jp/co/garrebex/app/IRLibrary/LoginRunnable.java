/*
 * Worker that connects to the library, dismisses the progress dialog, then posts a failure or
 * success runnable to the activity's handler, or finishes the activity, depending on the result
 * code.
 */
package jp.co.garrebex.app.IRLibrary;

// ログイン処理
class LoginRunnable implements Runnable {
	final AppStartActivity ma;
	private final String url;
	private final String userId;
	private final String password;
	private final int isGuest;
	private final boolean forceInstall;

	LoginRunnable(final AppStartActivity ma, final String url, 
			final String userId, final String password, 
			final int isGuest, final boolean forceInstall) {
		this.ma = ma;
		this.url = url;
		this.userId = userId;
		this.password = password;
		this.isGuest = isGuest;
		this.forceInstall = forceInstall;
	}

	@Override
	public void run() {
		int result = ma.app.connectLibrary(url, userId, password, 
						isGuest, true);
		// isShowing guards against dismissing a dialog that is already closed.
		if (ma.progressDialog.isShowing()) {
			ma.progressDialog.dismiss();
		}
		// -1 with a stored account for this URL and user falls through to the success path; -1
		// without one reports a download failure.
		if (result == -1) {
			int accountId = ma.database.findAccountId(url, userId);
			if (accountId < 0) {
				DownloadFailedRunnable runnable = new DownloadFailedRunnable
						(this, url, userId, password, isGuest, forceInstall);
				ma.handler.post(runnable);
				return;
			}
		} else if (result == -2) {
			LoginFailedRunnable runnable = new LoginFailedRunnable
					(this, url, userId, password, isGuest, forceInstall);
			ma.handler.post(runnable);
			return;
		} else if (result == -3) {
			// -3 ends the activity without any message.
			ma.finish();
			return;
		}
		// Reached for 0 or any code not handled above, and for -1 with a known account.
		LoginSuccessRunnable runnable = new LoginSuccessRunnable
				(this, url, userId, password);
		ma.handler.post(runnable);
	}
}
