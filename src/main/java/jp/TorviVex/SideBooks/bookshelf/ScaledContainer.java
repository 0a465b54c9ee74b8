/*
 * FrameLayout that logs its measure, size and layout passes and, when enableScale is set, draws
 * each child through a canvas scaled by scale.
 */
package jp.TorviVex.SideBooks.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import jp.TorviVex.SideBooks.DocumentView.DebugLog;

class ScaledContainer extends FrameLayout {

	public float scale = 1.0f;
	public boolean enableScale;
	public ScaledContainer(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		DebugLog.log("BookShelfVisual", "VisualContainer onMeasure:" + View.MeasureSpec.getSize(widthMeasureSpec) + ", " + View.MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		DebugLog.log("BookShelfVisual", "VisualContainer onSizeChanged:" + w + ", " + h);
	}

	/**
	 * Not calling super skips FrameLayout's own placement of the children.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 子のレイアウトは行わず、ログ出力のみ
		DebugLog.log("BookShelfVisual", "VisualContainer onLayout:" + right + ", " + bottom);
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {

		// スケーリング有効時はキャンバスを拡縮して描画し、描画後に元に戻す
		boolean ret;
		if (enableScale) {
			canvas.save();
			// Scales about the canvas origin, so with scale 2 a child is drawn twice as large and
			// grows right and down; save and restore keep the scale from reaching later drawing.
			canvas.scale(scale, scale);
			ret = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		} else ret = super.drawChild(canvas, child, drawingTime);

		return ret;
	}

}
