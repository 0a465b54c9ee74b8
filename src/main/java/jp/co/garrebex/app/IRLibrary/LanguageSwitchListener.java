/*
 * Resets the account to the current server with an empty user and password and 1 as the fourth
 * value. It then calls proceedStartup with 2 when the app locale's language is "ja" and with 1
 * otherwise.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class LanguageSwitchListener implements View.OnClickListener {
    final BookShelfViewActivity activity;

    LanguageSwitchListener(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void onClick(View v) {
        this.activity.app.setAccount(this.activity.app.serverURL, "", "", 1, false);
        if (this.activity.app.locale.getLanguage().equals("ja")) {
            this.activity.proceedStartup(2);
        } else {
            this.activity.proceedStartup(1);
        }
    }
}
