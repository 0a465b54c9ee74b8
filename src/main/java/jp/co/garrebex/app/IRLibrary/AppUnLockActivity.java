/*
 * Asks for the app-lock password before the app can be used. Each resume applies the screen policy
 * and the saved orientation, then opens a dialog with a masked text field unless one is already
 * showing. The dialog's buttons hand off to AppUnLockCancelListener and AppUnLockPasswordListener.
 * checkPassword compares the typed text with the stored, decrypted password, and moveToBackground
 * sends the task away. Back finishes the activity.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import java.util.Locale;

public class AppUnLockActivity extends Activity {

	/** アプリケーション共通情報 */
	private AppGlobal appGlobal;

	/** 表示中のパスワード入力ダイアログ */
	private AlertDialog shownDialog;

	/**
	 * アプリロックを解除するパスワードを入力します。
	 */
	final void showPasswordDialog() {

		final AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
		final EditText passwordInput = new EditText(this);

		// タイトルの設定
		passwordDialog.setTitle(getString(R.string.name_appLock));
		// テキストの設定
		passwordDialog.setMessage(getString(R.string.msg_inputPassword));

		// パスワード入力欄の設定
		passwordDialog.setView(passwordInput);
		// Not cancelable, so the back key and outside touches cannot dismiss the prompt; it closes
		// only through its two buttons.
		passwordDialog.setCancelable(false);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// キャンセルボタンのクリックリスナーを登録
		passwordDialog.setNegativeButton(getString(R.string.btn_cancel), new AppUnLockCancelListener(this));
		// OKボタンのクリックリスナーを登録
		passwordDialog.setPositiveButton(getString(R.string.btn_ok), new AppUnLockPasswordListener(this, passwordInput));
		// ダイアログの表示
		shownDialog = passwordDialog.show();
	}

	final boolean checkPassword(String password) {

		boolean isMatch = false;

		// The password is stored encrypted under "appPassWord" and is decrypted before the
		// comparison.
		String passwordData = appGlobal.preferences.loadString("appPassWord", "");
		String entryPassword = appGlobal.decryptString(passwordData);

		// Exact, case-sensitive match returns true; a mismatch shows a toast and returns false.
		if (password.equals(entryPassword)) {
			isMatch = true;
		}else{
			appGlobal.showToast(getString(R.string.msg_missPassword));
		}

		return isMatch;
	}

	final void moveToBackground() {
		// Moves the whole task behind other apps without finishing this activity, so the next
		// resume shows the prompt again.
		moveTaskToBack(true);
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	public void onCreate(Bundle state) {

		appGlobal = (AppGlobal)this.getApplication();

		// The theme must be set before super.onCreate so it applies to the window being created.
		setTheme(appGlobal.preferences.themeStyle);

        super.onCreate(state);

        // 言語の設定確認
		if (!appGlobal.locale.equals(Locale.getDefault())) {
			appGlobal.setLocale(appGlobal.locale);
		}
	}

	@Override
	public void onPause() {

		// Turns the screen policy off while paused; onResume turns it back on. No activity is
		// passed here, unlike the other screens.
		appGlobal.applyScreenPolicy(null, false);

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		appGlobal.applyScreenPolicy(null, true);
		setRequestedOrientation(appGlobal.preferences.loadInt("CurrentOrientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));

		// Runs on every resume, so the lock prompt comes back whenever the activity returns to the
		// foreground, unless the prompt is still showing.
		if (shownDialog == null || !shownDialog.isShowing())
			showPasswordDialog();
	}
}
