/*
 * Draws a translucent, framed panel filling the view, with a tinted rectangle at highlightRect,
 * and can fade itself out. fadeOut waits 200 ms, fades over one second and keeps the final
 * transparent state; the listener callbacks do nothing.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class SelectionHighlightView extends View implements Animation.AnimationListener {
	public SelectionHighlightView(Context context) {
		super(context);
	}
	public void fadeOut() {
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
		fadeOutAnimation.setDuration(1000);
		fadeOutAnimation.setStartOffset(200);
		fadeOutAnimation.setFillEnabled(true);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(this);
		startAnimation(fadeOutAnimation);
	}
	Paint paint = new Paint();
	public RectF highlightRect = null;
	public float miniMapScale = 1.0f;
	@Override
	public void onAnimationEnd(Animation arg0) {
	}
	@Override
	public void onAnimationRepeat(Animation arg0) {
	}
	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// Nothing is drawn until highlightRect is set, so the view stays transparent.
		if (highlightRect != null) {
			// The shared paint is reset so the stroke settings from the last frame do not leak
			// into the fill.
			paint.reset();
			paint.setColor(0x40808080);
			paint.setStyle(Paint.Style.FILL);
			// The one-pixel inset keeps the 2-pixel border stroke, centred on the edge, inside the
			// view.
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
			paint.setColor(0x80000000);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
			paint.setColor(0x80ff8888);
			paint.setStyle(Paint.Style.FILL);
			// highlightRect is drawn as given; miniMapScale is not applied here.
			canvas.drawRect(highlightRect, paint);
		}
	}
}
