/*
 * Connects to the library with the given account, dismisses the activity's progress dialog if it
 * is showing, then posts at most one outcome to the activity's handler. A result of -1 posts the
 * download-failure runnable and -2 the login-failure runnable. Any other value except -3 goes to
 * openBookShelf, and -3 posts nothing.
 */
package jp.co.garrebex.app.IRLibrary;

class LoginTask implements Runnable {
	final AccountActivity activity;
    private final String url;
    private final String userId;
    private final String password;
    private final int isGuest;

    LoginTask(AccountActivity accountActivity, String url, String userId, String password, int isGuest)
    {
      this.activity = accountActivity;
      this.url = url;
      this.userId = userId;
      this.password = password;
      this.isGuest = isGuest;
    }

    public void run() {
      // The password is passed in the form it was given; the failure runnables decrypt it before
      // refilling the dialog.
      int result = this.activity.app.connectLibrary(this.url, this.userId, this.password, this.isGuest, false);
      if ((this.activity.progressDialog != null) && 
        (this.activity.progressDialog.isShowing())) {
        this.activity.progressDialog.dismiss();
      }

      if (result == -1) {
        AccountDownloadFailedRunnable downloadFailed = new AccountDownloadFailedRunnable(this, this.url, this.userId, this.password, this.isGuest);
        this.activity.handler.post(downloadFailed);
        return;
      }
      else if (result == -2) {
        AccountLoginFailedRunnable loginFailed = new AccountLoginFailedRunnable(this, this.url, this.userId, this.password, this.isGuest);
        this.activity.handler.post(loginFailed);
        return ;
      }
      else if (result == -3) {
        return;
      }

      ShowResultRunnable showResult = new ShowResultRunnable(this, result);
      this.activity.handler.post(showResult);
    }
  }
