package jp.co.garrebex.app.IRLibrary;

class GuestRegistrationTask implements Runnable {
	final AccountActivity owner;
	
	GuestRegistrationTask(AccountActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Adds a guest account for the language's server if none exists yet
		if (owner.app.preferences.edition == 1000) {
			String serverUrl = "";
			if (owner.app.locale.getLanguage().equals("ja")) {
				serverUrl = "http://library.example/";
				// findAccountId returns a negative value when no account exists, so each server gets
				// one guest account at most.
				if (owner.database.findAccountId(serverUrl, "GUEST") < 0) {
					int id = owner.app.connectLibrary(serverUrl, "GUEST", "", 1, false);
					if (id > 0) {
						// Japanese posts a settings update, while other languages post a sync.
						owner.handler.post(new SettingUpdateRunnable(this));
					}
				}
			} else {
				serverUrl = "http://library-en.example/";
				if (owner.database.findAccountId(serverUrl, "GUEST") < 0) {
					int id = owner.app.connectLibrary(serverUrl, "GUEST", "", 1, false);
					if (id > 0) {
						owner.handler.post(new SettingSyncRunnable(this));
					}
				}
			}
		}
	}
}
