package jp.co.garrebex.app.IRLibrary;

class AccountLoadTask implements Runnable {
    final AccountActivity activity;
	private final int itemIndex;

    AccountLoadTask(final AccountActivity activity, final int itemIndex) {
        this.activity = activity;
        this.itemIndex = itemIndex;
    }

	@Override
	public void run() {
		// The same index is used for the in-memory list and for the database row.
		this.activity.app.removeAccount(this.itemIndex);
		this.activity.database.deleteAccount(this.itemIndex);
		// The follow-up runs through the activity handler, which dismisses the progress dialog and
		// reloads the accounts.
		this.activity.handler.post(new AccountDismissTask(this, this.itemIndex));
	}
}
