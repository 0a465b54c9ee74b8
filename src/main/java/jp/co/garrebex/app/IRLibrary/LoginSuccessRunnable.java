/*
 * Runs on the handler after a successful login, storing the credentials in the activity's
 * intentLink before calling checkUpdate.
 */
package jp.co.garrebex.app.IRLibrary;

class LoginSuccessRunnable implements Runnable {
	final LoginRunnable loginRunnable;
	private final String url;
	private final String userId;
	private final String password;

	LoginSuccessRunnable(final LoginRunnable loginRunnable, 
			final String url, final String userId, final String password) {
		this.loginRunnable = loginRunnable;
		this.url = url;
		this.userId = userId;
		this.password = password;
	}

	@Override
	public void run() {
		// Same server and user as the link: only the password is replaced, so the link's folder,
		// file and page target survive.
		if (url.equals(loginRunnable.ma.intentLink.server) && userId.equals(loginRunnable.ma.intentLink.user)) {
			loginRunnable.ma.intentLink.password = password;
			loginRunnable.ma.checkUpdate();
		}
		else {
			// A different account: the link target is cleared, so no folder, file or page from the
			// previous link carries over.
			loginRunnable.ma.intentLink.server = url;
			loginRunnable.ma.intentLink.user = userId;
			loginRunnable.ma.intentLink.password = password;
			loginRunnable.ma.intentLink.folder = "";
			loginRunnable.ma.intentLink.fileName = "";
			loginRunnable.ma.intentLink.pageNumber = 0;
			loginRunnable.ma.intentLink.showTitle = false;
			loginRunnable.ma.checkUpdate();
		}
	}
}
