package jp.TorviVex.SideBooks.DocumentView;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;

/**
 * Page curl view. DocumentMainView drives it through the public fields: touch, fromPoint and
 * toPoint are in renderer coordinates (see CurlViewRenderer.toRendererCoords). mode 0 is idle, 1 curls the
 * previous spread back in, 2 curls the current spread away. phase 3 follows toPoint, phase 1 and
 * 2 run to toPoint (the left or right page edge) and then end the curl.
 */
public class CurlView extends GLSurfaceView {
	public DocumentMainView owner;
	public CurlViewRenderer curlRenderer;
	public PointF touch = new PointF();
	public PointF fromPoint = new PointF();
	public PointF toPoint = new PointF();
	public boolean animating = false;
	public int phase = 0;
	public int mode = 0;
	/** Start of the running animation (ms). */
	public long animationStart;
	/** Time since animationStart at the last frame (ms). */
	public long elapsedTime;
	/** Set by startCurl; the next frame starts the curl at fromPoint. */
	boolean curlStarted = false;
	int backgroundColor;

	public CurlView(Context context) {
		super(context);
		curlRenderer = new CurlViewRenderer(this);
		setRenderer(curlRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/** The background is the clear colour of the GL frame; a view background would hide it. */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void startCurl(int curlMode) {
		mode = curlMode;
		curlStarted = true;
		curlRenderer.texturesDirty = true;
	}

	/** Shows the curl with its moving edge at p (renderer coordinates). */
	public void moveCurl(PointF p) {
		toPoint.set(p);
		curlRenderer.curlPos.set(p);
		requestRender();
	}

	/** The current spread or one of its neighbour bitmaps changed. */
	public void invalidatePages(int delta) {
		curlRenderer.texturesDirty = true;
		requestRender();
	}

	public void setViewSize(int w, int h) {
		curlRenderer.setViewSize(w, h);
		requestRender();
	}
}
