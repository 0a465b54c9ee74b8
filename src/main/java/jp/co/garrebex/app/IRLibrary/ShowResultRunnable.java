/*
 * Hands the connect result on to the activity's openBookShelf; LoginTask posts it to the
 * activity's handler.
 */
package jp.co.garrebex.app.IRLibrary;

class ShowResultRunnable implements Runnable {
    final LoginTask loginTask;
    private final int result;

    ShowResultRunnable(LoginTask task, int result)
    {
      this.loginTask = task;
      this.result = result;
    }

    public void run() {
      this.loginTask.activity.openBookShelf(this.result);
    }
}
