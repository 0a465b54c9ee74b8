/*
 * Clears the app's whole cache, then posts ClearCacheCompleteTask to the activity's handler so the
 * finishing steps run there.
 */
package jp.co.garrebex.app.IRLibrary;

class ClearCacheTask implements Runnable {
    final BookShelfViewActivity activity;

    ClearCacheTask(BookShelfViewActivity bshva) {
        this.activity = bshva;
    }

    @Override
    public void run() {
        this.activity.app.clearCache();
        this.activity.handler.post(new ClearCacheCompleteTask(this));
    }
}
