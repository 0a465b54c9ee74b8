package jp.co.garrebex.app.IRLibrary;

class AccountLoadTask implements Runnable {
    final AccountActivity activity;
	private final int accountId;

    AccountLoadTask(final AccountActivity activity, final int accountId) {
        this.activity = activity;
        this.accountId = accountId;
    }

	@Override
	public void run() {
		// The same account id is used for the in-memory list and for the database row.
		this.activity.app.removeAccount(this.accountId);
		this.activity.database.deleteAccount(this.accountId);
		// The follow-up runs through the activity handler, which dismisses the progress dialog and
		// reloads the accounts.
		this.activity.handler.post(new AccountDismissTask(this, this.accountId));
	}
}
