/*
 * Dialog button listener that cancels the dialog it was clicked in, whichever button was pressed.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final AppGlobal global;

  CancelClickListener(AppGlobal appGlobal)
  {
    this.global = appGlobal;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
