package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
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
    // 128 is FLAG_KEEP_SCREEN_ON; the screen stays on while this window is visible.
    window.addFlags(128);
  }
}
