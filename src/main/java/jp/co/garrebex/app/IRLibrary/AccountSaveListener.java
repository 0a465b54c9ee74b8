/*
 * Turns the account dialog input into a registration call on the activity; only the positive
 * button acts, and the other buttons do nothing.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Reads the account dialog fields on the positive button and hands the activity a normalized URL,
 * an encrypted password and the guest flag.
 */
class AccountSaveListener implements DialogInterface.OnClickListener {
    final AccountActivity activity;
    private final EditText urlField;
    private final EditText userIdField;
    private final EditText passwordField;
    private final CheckBox guestCheck;

    AccountSaveListener(AccountActivity accountActivity, EditText urlText, EditText userIdText, EditText passwordText, CheckBox guestCheck) {
        this.activity = accountActivity;
        this.urlField = urlText;
        this.userIdField = userIdText;
        this.passwordField = passwordText;
        this.guestCheck = guestCheck;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      if (which == DialogInterface.BUTTON_POSITIVE)
      {
        String url = urlField.getText().toString().trim();
        String userId = userIdField.getText().toString().trim();
        // Trimmed before encryption, so leading or trailing spaces never become part of the stored
        // password.
        String password = this.passwordField.getText().toString().trim();
        String encryptedPassword = this.activity.app.encryptString(password);
        int isGuest;
        if (this.guestCheck.isChecked()) { isGuest = 1; } else { isGuest = 0; }

        if ((!url.endsWith("/")) && (url.length() > 0)) url = url + "/";

        if ((!url.startsWith("http://")) && (!url.startsWith("https://")) && (url.length() > 0))
          url = "http://" + url;
        // The activity receives the encrypted password, not the typed one.
        this.activity.registerAccount(url, userId, encryptedPassword, isGuest);
      }
    }
}
