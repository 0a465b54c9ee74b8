/*
 * Handles a click by opening the account activity's login dialog, passing three empty strings and
 * zero as its arguments.
 */
package jp.co.garrebex.app.IRLibrary;

import android.view.View;

class AccountLoginClickListener implements View.OnClickListener {
    final AccountActivity activity;

    AccountLoginClickListener(AccountActivity accountActivity) {
        this.activity = accountActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showLoginDialog("", "", "", 0);
    }
}
