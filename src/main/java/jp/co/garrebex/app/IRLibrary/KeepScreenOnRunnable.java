/*
 * Adds FLAG_KEEP_SCREEN_ON to the given activity's window, wrapped as a Runnable for a handler.
 * The flag holds until ClearKeepScreenOnRunnable clears it on the same window.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.view.WindowManager;
import android.view.Window;

class KeepScreenOnRunnable
  implements Runnable
{
  final AppGlobal global;
  private final Activity activity;

  KeepScreenOnRunnable(AppGlobal appGlobal, Activity activity)
  {
    this.global = appGlobal;
    this.activity = activity;
  }

  public void run()
  {
    Window window = this.activity.getWindow();
    // The screen stays on while this window is visible.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
