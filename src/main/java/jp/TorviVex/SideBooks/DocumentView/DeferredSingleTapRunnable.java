/*
 * Runs a delayed single tap: it clears the owner's pending tap and enters zoom mode if the tap
 * stopped an animation; otherwise it opens a link at the tap point or, failing that, toggles the
 * control panel.
 */
package jp.TorviVex.SideBooks.DocumentView;

class DeferredSingleTapRunnable implements Runnable {
	final DocumentMainView owner;
	
	DeferredSingleTapRunnable(DocumentMainView owner, float x, float y) {
		this.owner = owner;
		touchX = x;
		touchY = y;
	}

	@Override
	public void run() {
		owner.handler.removeCallbacks(this);
		owner.pendingTap = null;
		if (owner.tapStoppedAnimation) {
			owner.setZoomMode(true);
		} else {
			DebugLog.log(DocumentMainView.logTag, "SingleTap");
			TextHit link = owner.findLinkAt(touchX, touchY);
			if (!owner.openLink(link)) {
				if (owner.controlsVisible) {
					owner.setControllPannelVisible(false);
				} else {
					owner.setControllPannelVisible(true);
				}
			}
		}
	}

	private final float touchX;
	private final float touchY;
}
