package jp.co.garrebex.app.IRLibrary;

class LoginFailedRunnable2
  implements Runnable
{
  final LoginTask loginTask;
  private final String url;
  private final String userId;
  private final String password;
  private final int mode;

  LoginFailedRunnable2(LoginTask task, String url, String userId, String password, int mode)
  {
    this.loginTask = task;
    this.url = url;
    this.userId = userId;
    this.password = password;
    this.mode = mode;
  }

  /**
   * Shows the login-failure toast, then reopens the login dialog prefilled. The stored password is
   * encrypted, so it is decrypted first.
   */
  public void run()
  {
    this.loginTask.activity.app.showToast(this.loginTask.activity.getString(R.string.msg_account_loginfailed));
    this.loginTask.activity.showLoginDialog(this.url, this.userId, this.loginTask.activity.app.decryptString(this.password), this.mode);
  }
}
