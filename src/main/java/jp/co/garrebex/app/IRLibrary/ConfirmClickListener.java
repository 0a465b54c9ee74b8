/*
 * On any button click, sends the file selector's current path as the message object to the given
 * handler. The handler's owner then receives the path shown at the moment of the click.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final AppGlobal global;
  private final FileSelectView fileSelectView;
  private final Handler handler;

  ConfirmClickListener(AppGlobal appGlobal, FileSelectView fileSelectView, Handler handler)
  {
    this.global = appGlobal;
    this.fileSelectView = fileSelectView;
    this.handler = handler;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    Message message = new Message();
    message.obj = this.fileSelectView.currentPath;
    this.handler.sendMessage(message);
  }
}
