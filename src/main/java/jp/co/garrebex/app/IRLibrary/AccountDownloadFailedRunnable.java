/*
 * Runs on the account screen after a failed library download. It shows a toast from the
 * download-failure string, then reopens the login dialog. The dialog is prefilled with the same
 * URL, user ID and guest flag, and with the password decrypted back to plain text.
 */
package jp.co.garrebex.app.IRLibrary;

class AccountDownloadFailedRunnable
  implements Runnable
{
  final LoginTask loginTask;
  private final String url;
  private final String userId;
  private final String password;
  private final int isGuest;

  AccountDownloadFailedRunnable(LoginTask task, String url, String userId, String password, int isGuest)
  {
    this.loginTask = task;
    this.url = url;
    this.userId = userId;
    this.password = password;
    this.isGuest = isGuest;
  }

  public void run()
  {
    this.loginTask.activity.app.showToast(this.loginTask.activity.getString(R.string.msg_Download_faled));
    this.loginTask.activity.showLoginDialog(this.url, this.userId, this.loginTask.activity.app.decryptString(this.password), this.isGuest);
  }
}
