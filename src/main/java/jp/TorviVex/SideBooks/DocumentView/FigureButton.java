/*
 * Draws a filled, anti-aliased circle in figureColor over the normal image button, centered in the
 * canvas clip bounds, with radius baseRadius × sizeScale (7.5 with the defaults). The three public
 * fields are read on every draw, so any change appears on the next redraw.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FigureButton extends ImageButton {
	public float sizeScale		= 1.5f;
	public int	figureColor		= Color.GREEN;
	public float baseRadius		= 5;

	public FigureButton(Context c) {
		super(c);
	}
	
	public FigureButton(Context c, AttributeSet attrs) {
		super(c, attrs);
	}
	
	public FigureButton(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint	paint	= new Paint();

		paint.setAntiAlias(true);
		paint.setColor(figureColor);
		
		Rect	rect	= canvas.getClipBounds();
		
		canvas.drawCircle((float) (rect.left + (rect.width() / 2)),
			(float) (rect.top + (rect.height() / 2)),
			(baseRadius * sizeScale), paint);
	}

}
