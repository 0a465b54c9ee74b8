/*
 * Makes the owner's page links blink by drawing them under a repeating alpha cycle. setBlinking
 * starts or stops the cycle based on the owner's hasLinkAnnots and showBorder flags. When each
 * animation ends, the next step starts, and onDraw paints links only while looping is set.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class BlinkOverlayView extends View implements Animation.AnimationListener {
	public DocumentMainView owner = null;
	private boolean looping = false;
	private AlphaAnimation fadeInAnimation = null;
	private AlphaAnimation fadeOutAnimation = null;
	private AlphaAnimation holdAnimation = null;
	/**
	 * Cycle step: 1 is fade-in, 2 is fade-out, 3 is hold.
	 */
	private int frame = 0;
	private RectF clipBounds = new RectF();

	public BlinkOverlayView(Context context) {
		super(context);

		fadeInAnimation = new AlphaAnimation(0, 1);
		fadeInAnimation.setDuration(1000);
		fadeInAnimation.setFillEnabled(true);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setAnimationListener(this);

		fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(1000);
		fadeOutAnimation.setFillEnabled(true);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(this);

		// Alpha 0 to 0 keeps the overlay hidden for 1.5 seconds between blinks.
		holdAnimation = new AlphaAnimation(0, 0);
		holdAnimation.setDuration(1500);
		holdAnimation.setFillEnabled(true);
		holdAnimation.setFillAfter(true);
		holdAnimation.setAnimationListener(this);
	}

	public void setBlinking(boolean blinking) {
		// A start request is ignored when there are no link annotations, but a stop always goes
		// through.
		if (blinking && !owner.hasLinkAnnots)
			return;
		if (owner.showBorder)
			looping = blinking;
		else
			looping = false;
		clearAnimation();
		setAnimation(null);
		if (looping) {
			frame = 1;
			startAnimation(fadeInAnimation);
		}
		invalidate();
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		if (!looping)
			return;

		// After the hold, frame 3 becomes 4 and wraps to 1, so fade-in starts again.
		frame++;
		if (frame > 3)
			frame = 1;
		switch (frame) {
		case 1:
			startAnimation(fadeInAnimation);
			break;

		case 2:
			startAnimation(fadeOutAnimation);
			break;

		case 3:
			startAnimation(holdAnimation);
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {}

	@Override
	public void onAnimationStart(Animation arg0) {}

	@Override
	public void onDraw(Canvas canvas) {
		if (!looping)
			return;

		clipBounds.set(0, 0, owner.viewWidth, owner.viewHeight);
		for (int offset = -1; offset <= 1; offset++) {
			// With page curl on, only the current page is drawn; otherwise both neighbouring pages
			// are tried too.
			if (owner.curlEnabled && offset != 0) {
				continue;
			}
			RectF anchor = owner.zoomView.pageRect(owner.currentPage + offset);
			if (RectF.intersects(anchor, clipBounds)) {
				owner.drawPageLinks(canvas, offset, anchor);
			}
		}
	}

}
