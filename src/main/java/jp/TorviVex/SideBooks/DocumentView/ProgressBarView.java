/*
 * Bar view on a black background that fills a strip from the left in proportion to value over
 * maxValue, 2*height pixels tall; setValue stores the value and redraws.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ProgressBarView extends View {
	public float maxValue = 100;
	public float value = 0;
	public float height = 1;

	Paint paint = new Paint();

	public ProgressBarView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		paint.setColor(0xff00ddff);
		paint.setStyle(Paint.Style.FILL);
		// For example, width 200, maxValue 100 and value 25 give 200/100*25 = 50 pixels filled.
		canvas.drawRect(0, 0, (int)((float)getWidth() / maxValue * value), 2f * height, paint);
	}

	public void setValue(float value) {
		this.value = value;
		invalidate();
	}
}
