package jp.co.garrebex.app.IRLibrary;

class SettingUpdateRunnable implements Runnable {
	final GuestRegistrationTask owner;

	SettingUpdateRunnable(GuestRegistrationTask owner) {
		this.owner = owner;
	}

	public void run() {
		// Delegates to loadAccounts() on the task's owner, the same as SettingSyncRunnable.
		this.owner.owner.loadAccounts();
	}
}
