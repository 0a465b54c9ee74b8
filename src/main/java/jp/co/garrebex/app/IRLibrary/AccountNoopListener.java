/*
 * Dialog button listener that does nothing when clicked; it only keeps the activity it was built
 * with.
 */
package jp.co.garrebex.app.IRLibrary;

import android.content.DialogInterface;

class AccountNoopListener
  implements DialogInterface.OnClickListener
{
  final AccountActivity activity;

  AccountNoopListener(AccountActivity accountActivity)
  {
    this.activity = accountActivity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
