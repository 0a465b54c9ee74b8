package jp.co.garrebex.app.IRLibrary;

class SettingSyncRunnable implements Runnable {
	final GuestRegistrationTask owner;

	SettingSyncRunnable(GuestRegistrationTask owner) {
		this.owner = owner;
	}

	public void run() {
		// Same delegation as SettingUpdateRunnable: calls loadAccounts() on the task's owner.
		this.owner.owner.loadAccounts();
	}
}
