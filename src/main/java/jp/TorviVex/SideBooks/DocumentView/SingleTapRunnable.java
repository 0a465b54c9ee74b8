/*
 * Delayed single-tap action: removes any queued copy of itself and clears the owner's pending tap.
 * It then opens the link found at the tap point or, if none opens, toggles the control panel.
 */
package jp.TorviVex.SideBooks.DocumentView;

class SingleTapRunnable implements Runnable {
	final DocumentMainView owner;
	
	SingleTapRunnable(DocumentMainView owner, float x, float y) {
		this.owner = owner;
		touchX = x;
		touchY = y;
	}

	@Override
	public void run() {
		owner.handler.removeCallbacks(this);
		owner.pendingTap = null;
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

	private final float touchX;
	private final float touchY;
}
