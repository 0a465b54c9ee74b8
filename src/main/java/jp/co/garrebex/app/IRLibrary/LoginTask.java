package jp.co.garrebex.app.IRLibrary;

/**
 * Logs in with the given account and reports the outcome through the activity's handler.
 */
class LoginTask implements Runnable {
	final AccountActivity activity;
    private final String url;
    private final String userId;
    private final String password;
    private final int mode;

    LoginTask(AccountActivity accountActivity, String url, String userId, String password, int mode)
    {
      this.activity = accountActivity;
      this.url = url;
      this.userId = userId;
      this.password = password;
      this.mode = mode;
    }

    public void run() {
      int msgId = this.activity.app.connectLibrary(this.url, this.userId, this.password, this.mode, false);
      // The progress dialog is closed before any result is posted, whatever the outcome.
      if ((this.activity.progressDialog != null) && 
        (this.activity.progressDialog.isShowing())) {
        this.activity.progressDialog.dismiss();
      }

      // -1 and -2 reopen the login dialog with the same values, -3 posts nothing, and any other
      // value goes to openBookShelf.
      if (msgId == -1) {
        DownloadFailedRunnable2 downloadFailed = new DownloadFailedRunnable2(this, this.url, this.userId, this.password, this.mode);
        this.activity.handler.post(downloadFailed);
        return;
      }
      else if (msgId == -2) {
        LoginFailedRunnable2 loginFailed = new LoginFailedRunnable2(this, this.url, this.userId, this.password, this.mode);
        this.activity.handler.post(loginFailed);
        return ;
      }
      else if (msgId == -3) {
        return;
      }

      ShowResultRunnable showResult = new ShowResultRunnable(this, msgId);
      this.activity.handler.post(showResult);
    }
  }
