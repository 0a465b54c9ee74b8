package jp.co.garrebex.app.IRLibrary;

class LoginFailedRunnable implements Runnable {
	final LoginRunnable loginRunnable;
	private final String url;
	private final String userId;
	private final String password;
	private final int plainid;
	private final boolean forceInstall;

	LoginFailedRunnable(final LoginRunnable loginRunnable, 
			final String url, final String userId, final String password,
			final int plainid, final boolean forceInstall) {
		this.loginRunnable = loginRunnable;
		this.url = url;
		this.userId = userId;
		this.password = password;
		this.plainid = plainid;
		this.forceInstall = forceInstall;
	}

	@Override
	public void run() {
		loginRunnable.ma.app.showToast(loginRunnable.ma.getString(R.string.msg_account_loginfailed));
		loginRunnable.ma.showLoginDialog(url, userId, 
				loginRunnable.ma.app.decryptString(password), plainid, forceInstall);
	}
}
