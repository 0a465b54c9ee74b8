/*
 * Writes the activity's book item, including any timestamp the parts check stored in it, through
 * bookStore.upsertFileInfo.
 */
package jp.co.garrebex.app.IRLibrary;

class UpdateNotifyRunnable implements Runnable {
    final UpdateMessageHandler updateHandler;

    UpdateNotifyRunnable(UpdateMessageHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void run() {
        this.updateHandler.activity.bookStore.upsertFileInfo(this.updateHandler.activity.bookItem);
    }
}
