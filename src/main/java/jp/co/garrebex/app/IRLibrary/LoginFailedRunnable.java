/*
 * Posted by LoginRunnable when the connection returned -2. It shows the login-failed toast and
 * reopens the login dialog with the same URL, user, guest flag and install flag.
 */
package jp.co.garrebex.app.IRLibrary;

class LoginFailedRunnable implements Runnable {
	final LoginRunnable loginRunnable;
	private final String url;
	private final String userId;
	private final String password;
	private final int isGuest;
	private final boolean forceInstall;

	LoginFailedRunnable(final LoginRunnable loginRunnable, 
			final String url, final String userId, final String password,
			final int isGuest, final boolean forceInstall) {
		this.loginRunnable = loginRunnable;
		this.url = url;
		this.userId = userId;
		this.password = password;
		this.isGuest = isGuest;
		this.forceInstall = forceInstall;
	}

	@Override
	public void run() {
		loginRunnable.ma.app.showToast(loginRunnable.ma.getString(R.string.msg_account_loginfailed));
		// The password is decrypted before refilling the dialog field.
		loginRunnable.ma.showLoginDialog(url, userId, 
				loginRunnable.ma.app.decryptString(password), isGuest, forceInstall);
	}
}
