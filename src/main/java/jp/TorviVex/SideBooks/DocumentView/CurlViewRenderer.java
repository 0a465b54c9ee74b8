package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws CurlView's pages with two PageCurlRenderer meshes: a flat page underneath and the page
 * being turned on top. Coordinates are y-up with the view height running from -1 to 1 and the
 * spread centred at the origin.
 */
public class CurlViewRenderer implements GLSurfaceView.Renderer {
	final CurlView view;
	private PageCurlRenderer flatPage;
	private PageCurlRenderer curlPage;
	private RectF viewRect = new RectF(-1, 1, 1, -1);
	private RectF spreadRect = new RectF(-1, 1, 1, -1);
	private float viewWidth = 1, viewHeight = 1;
	/** Position of the moving page edge. */
	PointF curlPos = new PointF();
	/** Where the moving edge lies when the page is flat. */
	private PointF curlOrigin = new PointF();
	private int shownMode = -1;
	boolean texturesDirty = true;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	CurlViewRenderer(CurlView view) {
		this.view = view;
	}

	/** The spread's rectangle (left, top, right, bottom) in renderer coordinates. */
	public RectF pageRect(int which) {
		return spreadRect;
	}

	/** Maps a view point (pixels, y down) into renderer coordinates, in place. */
	public void toRendererCoords(PointF p) {
		p.x = viewRect.left + (viewRect.right - viewRect.left) * p.x / viewWidth;
		p.y = viewRect.top - (viewRect.top - viewRect.bottom) * p.y / viewHeight;
	}

	void setViewSize(int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		viewWidth = w;
		viewHeight = h;
		viewRect.set(-(float)w / h, 1, (float)w / h, -1);
		float halfW = view.owner == null ? viewRect.right : view.owner.pageWidth / h;
		float halfH = view.owner == null ? 1 : view.owner.pageHeight / h;
		spreadRect.set(-halfW, halfH, halfW, -halfH);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Textures belong to the old surface, so the meshes are made again.
		flatPage = new PageCurlRenderer(1);
		curlPage = new PageCurlRenderer(10);
		shownMode = -1;
		texturesDirty = true;
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		setViewSize(width, height);
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(viewRect.left, viewRect.right, viewRect.bottom, viewRect.top, -10f, 10f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		DocumentMainView owner = view.owner;
		if (view.curlStarted) {
			view.curlStarted = false;
			curlPos.set(view.fromPoint);
			curlOrigin.set(spreadRect.right, view.fromPoint.y);
		}
		if (view.animating) {
			view.elapsedTime = System.currentTimeMillis() - view.animationStart;
			if (view.phase == 3) {
				curlPos.set(view.toPoint);
			} else {
				curlPos.x += (view.toPoint.x - curlPos.x) * 0.3f;
				curlPos.y += (view.toPoint.y - curlPos.y) * 0.3f;
			}
		}
		int mode = view.mode;
		if (owner != null && (texturesDirty || mode != shownMode)) {
			texturesDirty = false;
			shownMode = mode;
			Bitmap under = mode == 2 ? owner.nextPageBitmap : owner.curPageBitmap;
			Bitmap turning = mode == 1 ? owner.prevPageBitmap : owner.curPageBitmap;
			if (under != null) {
				flatPage.setBitmap(toTexture(under, mode == 2 ? 1 : 0), 1, 1);
			}
			if (turning != null) {
				curlPage.setBitmap(toTexture(turning, mode == 1 ? -1 : 0), 1, 1);
			}
		}
		int bg = view.backgroundColor;
		gl.glClearColor(Color.red(bg) / 255f, Color.green(bg) / 255f, Color.blue(bg) / 255f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		flatPage.setPageRect(spreadRect);
		flatPage.reset();
		flatPage.draw(gl);
		if (mode != 0) {
			curlPage.setPageRect(spreadRect);
			float dx = curlPos.x - curlOrigin.x;
			float dy = curlPos.y - curlOrigin.y;
			double len = Math.hypot(dx, dy);
			if (len < 0.0001) {
				curlPage.reset();
			} else {
				// The edge at curlOrigin is lifted over a cylinder and laid back so that it lands at
				// curlPos: the axis lies (len + pi * radius) / 2 from curlOrigin towards curlPos.
				double radius = Math.min(spreadRect.width() / 6, len / Math.PI);
				double axis = (len + Math.PI * radius) / 2;
				PointF pos = new PointF((float)(curlOrigin.x + dx * axis / len), (float)(curlOrigin.y + dy * axis / len));
				curlPage.updateCurl(pos, -Math.atan2(dy, dx), radius);
			}
			curlPage.draw(gl);
		}

		if (view.animating) {
			if (view.phase != 3 && Math.abs(view.toPoint.x - curlPos.x) < 0.01f && Math.abs(view.toPoint.y - curlPos.y) < 0.01f) {
				// A forward curl that reached the left edge, or a backward one that reached the
				// right edge, turns the spread; any other end only puts the page back.
				int dir = 0;
				if (mode == 2 && view.phase == 1) {
					dir = 1;
				} else if (mode == 1 && view.phase == 2) {
					dir = -1;
				}
				view.animating = false;
				view.mode = 0;
				if (owner != null) {
					owner.post(new CurlFinishRunnable(owner, dir));
				}
			} else {
				view.requestRender();
			}
		}
	}

	/**
	 * Scales the spread at offset (-1, 0, 1 from the current one) into a power-of-two bitmap for
	 * GL ES 1.0 textures, with its pen strokes drawn over it.
	 */
	private Bitmap toTexture(Bitmap b, int offset) {
		int w = 1;
		while (w < b.getWidth() && w < 2048) {
			w <<= 1;
		}
		int h = 1;
		while (h < b.getHeight() && h < 2048) {
			h <<= 1;
		}
		Bitmap tex = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tex);
		canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, w, h), paint);
		DocumentMainView owner = view.owner;
		if (owner.pageWidth > 0 && owner.pageHeight > 0) {
			canvas.scale(w / owner.pageWidth, h / owner.pageHeight);
			owner.drawPageStrokes(canvas, offset, new RectF(0, 0, owner.pageWidth, owner.pageHeight));
		}
		return tex;
	}
}
