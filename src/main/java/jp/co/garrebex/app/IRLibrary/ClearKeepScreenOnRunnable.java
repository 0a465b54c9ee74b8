/*
 * Clears the keep-screen-on flag that KeepScreenOnRunnable adds to the given activity's window. It
 * is wrapped as a Runnable so it can be posted to a handler.
 */
package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.view.WindowManager;
import android.view.Window;

class ClearKeepScreenOnRunnable
  implements Runnable
{
  final AppGlobal global;
  private final Activity activity;

  ClearKeepScreenOnRunnable(AppGlobal appGlobal, Activity activity)
  {
    this.global = appGlobal;
    this.activity = activity;
  }

  public void run()
  {
    Window window = this.activity.getWindow();
    // Clears FLAG_KEEP_SCREEN_ON, so the screen can time out normally again.
    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
