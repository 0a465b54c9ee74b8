/*
 * Uploads the document view's annotation strokes for the current book and shows a completion toast
 * only when the upload reports success; a failure is silent.
 */
package jp.co.garrebex.app.IRLibrary;

class FigureUploadRunnable implements Runnable {
    final DocumentViewActivity activity;

    FigureUploadRunnable(DocumentViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean result = this.activity.appGlobal.uploadFigure(this.activity.bookItem, this.activity.documentView.annotStrokes);
        if (result) {
            this.activity.appGlobal.showToast(this.activity.getString(R.string.msg_complete_upload_figure));
        }
    }
}
