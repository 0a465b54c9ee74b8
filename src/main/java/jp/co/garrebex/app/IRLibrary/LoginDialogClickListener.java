/*
 * Handles the login dialog's buttons. On the positive button it reads the trimmed URL, user id and
 * password, encrypts the password, normalizes the URL and starts installPackage on the
 * AppStartActivity.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

// ログイン情報の入力ダイアログ表示
class LoginDialogClickListener implements DialogInterface.OnClickListener {
	final AppStartActivity ma;
	private final EditText urlField;
	private final EditText userIdField;
	private final EditText passwordField;
	private final CheckBox guestCheck;
	private final boolean forceInstall;

	LoginDialogClickListener(final AppStartActivity ma, 
			final EditText urlField, final EditText userIdField, 
			final EditText passwordField, final CheckBox guestCheck, 
			final boolean forceInstall) {
		this.ma = ma;
		this.urlField = urlField;
		this.userIdField = userIdField;
		this.passwordField = passwordField;
		this.guestCheck = guestCheck;
		this.forceInstall = forceInstall;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Any other button does nothing.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String _url = urlField.getText().toString().trim();
			String _uid = userIdField.getText().toString().trim();
			String _psw = passwordField.getText().toString().trim();
			
			_psw = ma.app.encryptString(_psw);
			
			int isGuest = 0;
			if (guestCheck.isChecked()) {
				isGuest = 1;
			}

			if (!_url.endsWith("/") && _url.length() > 0) {
				_url = _url + "/";
			}

			if (!(_url.startsWith("http://") || _url.startsWith("https://"))
					&& _url.length() > 0) {
				_url = "http://" + _url;
			}	
			ma.installPackage(_url, _uid, _psw, isGuest, forceInstall);
		}
	}
}
