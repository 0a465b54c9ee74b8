/*
 * Opens the unlock screen for the given activity when the activity is non-null and the stored
 * appStartLock preference is true; the preference counts as false when unset.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;

class AppStartLockRunnable
  implements Runnable
{
  final AppGlobal global;
  private final Activity activity;

  AppStartLockRunnable(AppGlobal appGlobal, Activity activity)
  {
    this.global = appGlobal;
    this.activity = activity;
  }

  public void run()
  {
    if (this.activity != null & this.global.preferences.loadBoolean("appStartLock", false))
      this.global.startUnlockScreen(this.activity);
  }
}
