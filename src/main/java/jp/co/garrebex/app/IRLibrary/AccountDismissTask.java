/*
 * Runs on the activity's handler after AccountLoadTask deletes an account: it closes the progress
 * dialog if shown, and sets the adapter selection to -1 when the deleted id equals
 * app.serverSection. It then reloads the accounts.
 */
package jp.co.garrebex.app.IRLibrary;

class AccountDismissTask implements Runnable {
    final AccountLoadTask parentTask;
	private final int accountId;

    AccountDismissTask(final AccountLoadTask task, final int accountId) {
        this.parentTask = task;
        this.accountId = accountId;
    }

	@Override
	public void run() {
        if (this.parentTask.activity.progressDialog.isShowing())
        	this.parentTask.activity.progressDialog.dismiss();

		if (this.accountId == this.parentTask.activity.app.serverSection)
			this.parentTask.activity.adapter.selectedAccountId = -1;

		this.parentTask.activity.loadAccounts();
	}
}
