/*
 * Runs on the activity's handler after ClearCacheTask. It dismisses the progress dialog if it is
 * showing, redraws the shelf and shows the cache-cleared toast.
 */
package jp.co.garrebex.app.IRLibrary;

class ClearCacheCompleteTask implements Runnable {
    final ClearCacheTask task;

    ClearCacheCompleteTask(ClearCacheTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.activity.progressDialog.isShowing()) {
            this.task.activity.progressDialog.dismiss();
        }
        this.task.activity.updateShelfDisplay();
        this.task.activity.app.showToast(this.task.activity.getString(R.string.msg_complete_clear_cache));
    }
}
