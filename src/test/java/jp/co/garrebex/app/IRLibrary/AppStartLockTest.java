/*
 * Checks the start lock. setUp writes the lock flag and the encrypted password into
 * app.preferences, and startApp must then stop at AppUnLockActivity, where the tests answer its
 * password dialog. The right password reaches BookShelfViewActivity. A wrong one toasts
 * msg_missPassword and asks again, and cancelling leaves the unlock screen open.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app start lock: the start goes through AppUnLockActivity until its password is given. */
@RunWith(RobolectricTestRunner.class)
public class AppStartLockTest {
	final AppHost host = new AppHost();
	/**
	 * Taken from RuntimeEnvironment so the preferences can be written before any activity exists.
	 */
	final AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// as the settings' lock dialog stores it (PasswordDialogOkListener)
		app.preferences.saveBoolean("appStartLock", true);
		app.preferences.saveString("appPassWord", app.encryptString("1234"));
		assertTrue(host.startApp() instanceof AppUnLockActivity);
	}

	@Test
	public void rightPasswordOpensTheApp() throws Exception {
		host.typeInDialog("1234");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.top() instanceof BookShelfViewActivity);
	}

	@Test
	public void wrongPasswordOrCancelKeepsTheAppLocked() throws Exception {
		host.typeInDialog("4321");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.msg_missPassword), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof AppUnLockActivity);
		assertTrue(host.texts().contains(app.getString(R.string.msg_inputPassword)));

		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.top() instanceof AppUnLockActivity);
		// Cancelling neither opens the shelf nor finishes the unlock screen.
		assertFalse(host.top().isFinishing());
	}
}
