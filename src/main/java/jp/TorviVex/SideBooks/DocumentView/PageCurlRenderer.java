/*
 * Builds and draws a page curl with OpenGL ES 1.0: the page rectangle is wrapped around a cylinder
 * of radius radius whose axis passes through pos at angle radianPos. updateCurl writes one
 * triangle strip into direct buffers, front-facing vertices first and folded-over ones after, plus
 * two shadow strips; draw renders them and uploads any bitmap queued by setBitmap. setPageRect,
 * setBitmap and setBackSide only change the four corners, which reach the buffers at the next
 * reset or updateCurl. Points and shadows come from pools rather than being allocated each frame.
 */
package jp.TorviVex.SideBooks.DocumentView;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PageCurlRenderer
{
	/**
	 * Black at 0.4 alpha; a shadow's inner vertex color runs from CLEAR_COLOR to this by the
	 * shadow's ratio, so ratio 0.5 gives alpha 0.2.
	 */
	private static final float[] SHADOW_COLOR = { 0.0F, 0.0F, 0.0F, 0.4F };

	private static final float[] CLEAR_COLOR = { 0.0F, 0.0F, 0.0F, 0.0F };

	/** カール中の裏面を表示するかどうか. */
	private boolean backSide = false;

	/** 画面上の4つの角の座標. */
	private CurlPoint[] corners = new CurlPoint[4];

	/** テクスチャの幅と高さ. */
	private RectF textureRect = new RectF();

	/** テクスチャID.*/
	private int[] textureIds = null;
	/** 未使用の点のプール. */
	private CurveList pointPool;
	/**
	 * Shadows of the folded-over part (z above radius), drawn after the page so they fall on it.
	 */
	private CurveList bottomShadows;
	/**
	 * Shadows of the rising part (0 < z ≤ radius), drawn before the page, which covers them where
	 * they overlap.
	 */
	private CurveList topShadows;
	/**
	 * Free shadows; updateCurl returns both shadow lists here before refilling them.
	 */
	private CurveList shadowPool;
	/** 面上のMesh点数. */
	private int segments;
	/** カール頂点面列用一時配列. */
	private CurveList cutPositions;
	/** カール作業用配列. */
	private CurveList slicePoints;
	/** カール作業用配列. */
	private CurveList sortedPoints;
	/** カール作業用配列. */
	private CurveList clippedPoints;
	/**  有効表面頂点数. */
	private int frontVertexCount;
	/**  有効裏面頂点数. */
	private int backVertexCount;
	/** 表面頂点列バッファ. */
	private FloatBuffer frontVertexBuffer;
	/** 表面テクスチャ座標バッファ. */
	private FloatBuffer frontTexCoordBuffer;
	/** 表面色バッファ. */
	private FloatBuffer frontColorBuffer;
	/** 影の色列バッファ. */
	private FloatBuffer shadowColorBuffer;
	/** 影頂点バッファ. */
	private FloatBuffer shadowVertexBuffer;
	/** 下側の影の頂点数. */
	private int bottomShadowVertexCount;
	/** 影頂点数. */
	private int topShadowVertexCount;
	/**
	 * Queued by setBitmap, uploaded by the next draw on the GL thread, then cleared.
	 */
	private Bitmap pendingBitmap;


	/**
	 * コンストラクタ.
	 * @param segs メッシュ分割数
	 */
	public PageCurlRenderer(int segs)
	{
		this.segments = (segs < 1 ? 1 : segs);
		cutPositions = new CurveList(this, segs + 2);
		slicePoints = new CurveList(this, 7);
		sortedPoints = new CurveList(this, 4);
		clippedPoints = new CurveList(this, 2);
		// Eleven points: four for sortedPoints plus slicePoints' seven slots.
		pointPool = new CurveList(this, 11);

		for (int i = 0; i < 11; i++)
			pointPool.add(new CurlPoint(this));

		bottomShadows = new CurveList(this, (segments + 2) * 2);
		topShadows = new CurveList(this, (segments + 2) * 2);
		shadowPool = new CurveList(this, (segments + 2) * 2);
		for (int i = 0; i < (segments + 2) * 2; i++) {
			shadowPool.add(new CurlShadow(this));
		}
		for (int i = 0; i < 4; i++) {
			corners[i] = new CurlPoint(this);
		}
		// Outward signs per corner: 0 (left, top) is (-1, 1), 1 (left, bottom) (-1, -1), 2 (right,
		// top) (1, 1), 3 (right, bottom) (1, -1); clipping interpolates them and bottom shadows
		// are offset along them.
		corners[0].dirX = corners[1].dirX = corners[1].dirY = corners[3].dirY = -1.0D;
		corners[0].dirY = corners[2].dirX = corners[2].dirY = corners[3].dirX = 1.0D;

		// Direct, native-order buffers for segments * 2 + 6 vertices, holding 3 position, 2
		// texture and 4 color floats of 4 bytes each per vertex.
		int vertices = segments * 2 + 6;
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		frontVertexBuffer = byteBuffer.asFloatBuffer();
		((Buffer) frontVertexBuffer).position(0);

		byteBuffer = ByteBuffer.allocateDirect(vertices * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		frontTexCoordBuffer = byteBuffer.asFloatBuffer();
		((Buffer) frontTexCoordBuffer).position(0);

		byteBuffer = ByteBuffer.allocateDirect(vertices * 4 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		frontColorBuffer = byteBuffer.asFloatBuffer();
		((Buffer) frontColorBuffer).position(0);

		vertices = (segments + 2) * 2 * 2;
		byteBuffer = ByteBuffer.allocateDirect(vertices * 4 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		shadowColorBuffer = byteBuffer.asFloatBuffer();
		((Buffer) shadowColorBuffer).position(0);

		byteBuffer = ByteBuffer.allocateDirect(vertices * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		shadowVertexBuffer = byteBuffer.asFloatBuffer();
		((Buffer) shadowVertexBuffer).position(0);
		bottomShadowVertexCount = 0;
		topShadowVertexCount = 0;
	}
  /**
   * Puts a pooled point on each edge (a, b) whose end a lies strictly right of marginX and end b
   * strictly left, interpolating y, u, v and dir by q; for A.x 10, B.x 0 and marginX 4, q is 0.4
   * and y = B.y + 0.4 * (A.y - B.y). The result is the shared clippedPoints list, cleared by the
   * next call, so callers move its points out first.
   */
  private CurveList clipCurve(CurveList pointList, int[][] shortSide, double marginX) {
    clippedPoints.clear();
    for (int index = 0; index < shortSide.length; index++)
    {
      int a = shortSide[index][0];
      int b = shortSide[index][1];
      CurlPoint pointA = (CurlPoint)pointList.get(a);
      CurlPoint pointB = (CurlPoint)pointList.get(b);
      if ((pointA.x > marginX) && (pointB.x < marginX))
      {
        double q = (marginX - pointB.x) / (pointA.x - pointB.x);
        CurlPoint clipped = (CurlPoint)this.pointPool.take(0);
        clipped.copyFrom(pointB);
        clipped.x = marginX;
        clipped.y += (pointA.y - pointB.y) * q;
        clipped.u += (pointA.u - pointB.u) * q;
        clipped.v += (pointA.v - pointB.v) * q;
        clipped.dirX += (pointA.dirX - pointB.dirX) * q;
        clipped.dirY += (pointA.dirY - pointB.dirY) * q;
        this.clippedPoints.add(clipped);
      }
    }
    return this.clippedPoints;
  }

  /**
   * ページ領域の各コーナーのテクスチャ座標設定.
   * @param xLeft x
   * @param yTop y
   * @param xRight 
   * @param yBottom
   */
  private synchronized void setCorners(float xLeft, float yTop, float xRight, float yBottom) {
    // Same corner order as setPageRect; an xLeft above xRight mirrors u.
    this.corners[0].u = xLeft; this.corners[0].v = yTop;
    this.corners[1].u = xLeft; this.corners[1].v = yBottom;
    this.corners[2].u = xRight; this.corners[2].v = yTop;
    this.corners[3].u = xRight; this.corners[3].v = yBottom;
  }

  /**
   * １頂点の描画パラメタバッファ設定.
   * @param p 点
   */
  private void putVertices(CurlPoint p) {
    // Appends at each buffer's current position, so callers rewind first; shade fills red, green
    // and blue alike.
    this.frontVertexBuffer.put((float)p.x); 
    this.frontVertexBuffer.put((float)p.y); this.frontVertexBuffer.put((float)p.z); 
    this.frontColorBuffer.put((float)p.shade); 
    this.frontColorBuffer.put((float)p.shade); 
    this.frontColorBuffer.put((float)p.shade); 
    this.frontColorBuffer.put((float)p.alpha); 
    this.frontTexCoordBuffer.put((float)p.u);
    this.frontTexCoordBuffer.put((float)p.v);
  }

  /**
   * 四隅だけの平らなページに戻す.
   */
  public synchronized void reset() {
    ((Buffer) this.frontVertexBuffer).position(0);
    ((Buffer) this.frontColorBuffer).position(0);
    ((Buffer) this.frontTexCoordBuffer).position(0);
    for (int i = 0; i < 4; i++) {
      putVertices(this.corners[i]);
    }

    this.frontVertexCount = 4;
    // Without back vertices or shadows, draw shows only the flat page.
    this.backVertexCount = 0;

    ((Buffer) this.frontVertexBuffer).position(0);
    ((Buffer) this.frontColorBuffer).position(0);
    ((Buffer) this.frontTexCoordBuffer).position(0);

    this.bottomShadowVertexCount = 0;
    this.topShadowVertexCount = 0;
  }

  protected synchronized void setBitmap(Bitmap bitmap, float width, float height) {
    // Width and height become the u and v extents; the bitmap itself waits for draw.
    this.pendingBitmap = bitmap;
    this.textureRect.set(0.0F, 0.0F, width, height);
    if (this.backSide)
      setCorners(width, 0.0F, 0.0F, height);
    else
      setCorners(0.0F, 0.0F, width, height);
  }

  /**
   * Moves the corners into a frame where the curl axis is x = 0, slices the page at x cuts, wraps
   * each slice point onto the cylinder or folds it flat, then moves it back and writes it out.
   */
  public synchronized void updateCurl(PointF pos, double radianPos, double radius)
  {
    ((Buffer) this.frontVertexBuffer).position(0);
    ((Buffer) this.frontColorBuffer).position(0);
    ((Buffer) this.frontTexCoordBuffer).position(0);
    this.pointPool.addAll(this.sortedPoints);
    this.sortedPoints.clear();
    // Insertion sort by descending x, ties by descending y: index 0 is the rightmost corner, 3 the
    // leftmost.
    for (int index = 0; index < 4; index++) {
      CurlPoint curlPoint = (CurlPoint)this.pointPool.take(0);
      curlPoint.copyFrom(this.corners[index]);
      curlPoint.translate(-pos.x, -pos.y);
      curlPoint.rotate(-radianPos);

      int i = 0;
      while (i < this.sortedPoints.size())
      {
        CurlPoint curlPoint2 = (CurlPoint)this.sortedPoints.get(i);
        if ((curlPoint.x > curlPoint2.x) || ((curlPoint.x == curlPoint2.x) && (curlPoint.y > curlPoint2.y))) {
          break;
        }
        i++;
      }

      this.sortedPoints.insert(i, curlPoint);
    }

    // Sorted-index pairs naming the four edges; point 0's diagonal is whichever of 2 and 3 is
    // farther from it, and the pairs become (0,3) and (1,2) when that is point 2.
    int[][] shortSide = new int[4][];
    shortSide[0] = new int[] {0, 1};
    shortSide[1] = new int[] {0, 2};
    shortSide[2] = new int[] {1, 3};
    shortSide[3] = new int[] {2, 3};

    CurlPoint pointA = (CurlPoint)this.sortedPoints.get(0);
    CurlPoint pointB = (CurlPoint)this.sortedPoints.get(2);
    CurlPoint pointC = (CurlPoint)this.sortedPoints.get(3);

    double a = Math.sqrt((pointA.x - pointB.x) * (pointA.x - pointB.x) + (pointA.y - pointB.y) * (pointA.y - pointB.y));
    double b = Math.sqrt((pointA.x - pointC.x) * (pointA.x - pointC.x) + (pointA.y - pointC.y) * (pointA.y - pointC.y));

    if (a > b) {
      shortSide[1][1] = 3;
      shortSide[2][1] = 2;
    }

    this.frontVertexCount = 0;
    this.backVertexCount = 0;
    this.shadowPool.addAll(this.topShadows);
    this.shadowPool.addAll(this.bottomShadows);
    this.topShadows.clear();
    this.bottomShadows.clear();

    // Paper length on half the cylinder: x from 0 to -xa lies on the curl, and anything left of
    // -xa folds flat on top.
    double xa = Math.PI * radius;

    // Cuts fall from 0: segments 3 and radius 10 give xa ≈ 31.42 and cuts 0, -15.71, -31.42, then
    // the leftmost x - 1 so the last band holds all the folded-flat paper.
    this.cutPositions.clear();

    if (this.segments > 0) {
      this.cutPositions.add(0.0D);
    }

    for (int i = 1; i < this.segments; i++)
      this.cutPositions.add(-xa * i / (this.segments - 1));
    this.cutPositions.add(((CurlPoint)this.sortedPoints.get(3)).x - 1.0D);

    // Each band spans xc to xb; xb starts just right of the rightmost corner and moves down to
    // each cut.
    double xb = ((CurlPoint)this.sortedPoints.get(0)).x + 1.0D;

    for (int index = 0; index < this.cutPositions.size(); index++) {
      double xc = (Double) this.cutPositions.get(index);

      // Corners inside the band become vertices, each paired with the page edge's crossing at its
      // x, if any, and ordered larger y first like the cut crossings below; a corner with two
      // crossings goes back to the pool.
      for (int i = 0; i < this.sortedPoints.size(); i++) {
        CurlPoint curlPoint = (CurlPoint)this.sortedPoints.get(i);
        if ((curlPoint.x >= xc) && (curlPoint.x <= xb)) {
          CurlPoint pointCopy = (CurlPoint)this.pointPool.take(0);
          pointCopy.copyFrom(curlPoint);

          CurveList outPoints2 = clipCurve(this.sortedPoints, shortSide, pointCopy.x);
          if ((outPoints2.size() == 1) && (((CurlPoint)outPoints2.get(0)).y > curlPoint.y)) {
            slicePoints.addAll(outPoints2);
            slicePoints.add(pointCopy);
          } else if (outPoints2.size() <= 1) {
            slicePoints.add(pointCopy);
            slicePoints.addAll(outPoints2);
          }
          else {
            this.pointPool.add(pointCopy);
            this.pointPool.addAll(outPoints2);
          }
        }
      }

      // The cut's two crossings close the band; a single crossing is returned unused.
      CurveList outPoints = clipCurve(this.sortedPoints, shortSide, xc);

      if (outPoints.size() == 2) {
        CurlPoint p1 = (CurlPoint)outPoints.get(0);
        CurlPoint p2 = (CurlPoint)outPoints.get(1);
        if (p1.y < p2.y) {
          slicePoints.add(p2);
          slicePoints.add(p1);
        } else {
          this.slicePoints.addAll(outPoints);
        }

      }
      else if (outPoints.size() != 0) {
        this.pointPool.addAll(outPoints);
      }

      // Each point returns to the pool at once yet is still edited below; this works only because
      // nothing takes a point from the pool before the band is written.
      while (slicePoints.size() > 0) {
        CurlPoint curlPoint = (CurlPoint)slicePoints.take(0);
        this.pointPool.add(curlPoint);

        double z1;
        // Band 0 (x ≥ 0) stays flat and faces front.
        if (index == 0) {
          curlPoint.alpha = (this.backSide ? 0.2F : 1.0D);
          this.frontVertexCount += 1;
        }
        else if ((index == this.cutPositions.size() - 1) || (xa == 0.0D)) {
          curlPoint.x = (-(curlPoint.x + xa));
          curlPoint.z = (2.0D * radius);
          curlPoint.dirX = (-curlPoint.dirX);
          curlPoint.alpha = (this.backSide ? 1.0D : 0.2F);
          this.backVertexCount += 1;
        }
        else {
          // Cylinder angle z1 = π x / xa lies in [-π, 0]; x = -xa / 2 gives z1 = -π/2, x =
          // -radius, z = radius and shade 0.4, while x = 0 or -xa gives shade 1.0.
          z1 = Math.PI * (curlPoint.x / xa);

          curlPoint.x = (radius * Math.sin(z1));
          curlPoint.z = (radius - radius * Math.cos(z1));
          curlPoint.dirX *= Math.cos(z1);
          curlPoint.shade = (0.4F + 0.6F * Math.sqrt(1.0D + Math.sin(z1)));
          // Since z grows as the cuts move left, every front vertex is written before every back
          // one, which draw relies on.
          if (curlPoint.z >= radius)
          {
            curlPoint.alpha = (this.backSide ? 1.0D : 0.2F);
            this.backVertexCount += 1;
          }
          else
          {
            curlPoint.alpha = (this.backSide ? 0.2F : 1.0D);
            this.frontVertexCount += 1;
          }
        }

        curlPoint.rotate(radianPos);
        curlPoint.translate(pos.x, pos.y);
        putVertices(curlPoint);

        CurlShadow shadow;
        // Top shadow offset along -x when |radianPos| is at most 90 degrees, else +x, with
        // strength z / radius.
        if ((curlPoint.z > 0.0D) && (curlPoint.z <= radius)) {
          shadow = (CurlShadow)this.shadowPool.take(0);
          shadow.x = curlPoint.x;
          shadow.y = curlPoint.y;
          shadow.z = curlPoint.z;
          if (Math.abs(radianPos / Math.PI * 180.0D) <= 90.0D) {
            shadow.dx = (-(curlPoint.z / 4.0D));
          } else {
            shadow.dx = (curlPoint.z / 4.0D);
          }

          shadow.dy = 0.0D;
          shadow.ratio = (curlPoint.z / radius);
          // Inserting at the middle interleaves: adding s1 to s4 gives s1, s3, s4, s2.
          int idx = (this.topShadows.size() + 1) / 2;
          this.topShadows.insert(idx, shadow);
        }

        // Bottom shadow offset along dir by (z - radius) / 4 with ratio (z - radius) / (2 *
        // radius), so z = 2 * radius gives 0.5.
        if (curlPoint.z > radius) {
          shadow = (CurlShadow)this.shadowPool.take(0);
          shadow.x = curlPoint.x;
          shadow.y = curlPoint.y;
          shadow.z = curlPoint.z;
          shadow.dx = ((curlPoint.z - radius) / 4.0D * curlPoint.dirX);
          shadow.dy = ((curlPoint.z - radius) / 4.0D * curlPoint.dirY);
          shadow.ratio = ((curlPoint.z - radius) / (2.0D * radius));
          int idx = (this.bottomShadows.size() + 1) / 2;
          this.bottomShadows.insert(idx, shadow);
        }
      }

      xb = xc;
    }

    ((Buffer) this.frontVertexBuffer).position(0);
    ((Buffer) this.frontColorBuffer).position(0);
    ((Buffer) this.frontTexCoordBuffer).position(0);
    ((Buffer) this.shadowColorBuffer).position(0);
    ((Buffer) this.shadowVertexBuffer).position(0);

    this.topShadowVertexCount = 0;

    // Two vertices per shadow: the point, shaded by ratio, and the point moved by (dx, dy), fully
    // clear, so each shadow fades outward.
    for (int i = 0; i < this.topShadows.size(); i++) {
      CurlShadow shadow = (CurlShadow)this.topShadows.get(i);

      this.shadowVertexBuffer.put((float)shadow.x);
      this.shadowVertexBuffer.put((float)shadow.y);
      this.shadowVertexBuffer.put((float)shadow.z);
      this.shadowVertexBuffer.put((float)(shadow.x + shadow.dx));
      this.shadowVertexBuffer.put((float)(shadow.y + shadow.dy));
      this.shadowVertexBuffer.put((float)shadow.z);

      //进行顶点的颜色值计算
      for (int j = 0; j < 4; j++) {
        double alphaV = CLEAR_COLOR[j] + (SHADOW_COLOR[j] - CLEAR_COLOR[j]) * (shadow.ratio);
        this.shadowColorBuffer.put((float) alphaV);
      }

      double alphaV = 0.0F;
      for (int j = 0; j < 4; j++)
      {

        this.shadowColorBuffer.put((float) alphaV);
      }

      this.topShadowVertexCount += 2;
    }

    // Counts bottom-shadow vertices. They follow the topShadowVertexCount top-shadow vertices in the
    // same buffers.
    this.bottomShadowVertexCount = 0;

    for (int i = 0; i < this.bottomShadows.size(); i++) {
      CurlShadow shadow = (CurlShadow)this.bottomShadows.get(i);

      this.shadowVertexBuffer.put((float)shadow.x);
      this.shadowVertexBuffer.put((float)shadow.y);
      this.shadowVertexBuffer.put((float)shadow.z);
      this.shadowVertexBuffer.put((float)(shadow.x + shadow.dx));
      this.shadowVertexBuffer.put((float)(shadow.y + shadow.dy));
      this.shadowVertexBuffer.put((float)shadow.z);

      //进行顶点的颜色值计算
      for (int j = 0; j < 4; j++)
      {
        double color = CLEAR_COLOR[j] + (SHADOW_COLOR[j] - CLEAR_COLOR[j]) * (shadow.ratio);
        this.shadowColorBuffer.put((float) color);
      }

      this.shadowColorBuffer.put(CLEAR_COLOR);

      this.bottomShadowVertexCount += 2;
    }

    ((Buffer) this.shadowColorBuffer).position(0);
    ((Buffer) this.shadowVertexBuffer).position(0);
  }

  /**
   * Not synchronized; the new positions reach the buffers only at the next reset or updateCurl.
   */
  public void setPageRect(RectF rect) {
    this.corners[0].x = rect.left; this.corners[0].y = rect.top;
    this.corners[1].x = rect.left; this.corners[1].y = rect.bottom;
    this.corners[2].x = rect.right; this.corners[2].y = rect.top;
    this.corners[3].x = rect.right; this.corners[3].y = rect.bottom;
  }

  /**
   * Draws top shadows first, then the front range, then the back range, then bottom shadows. Each
   * page range is drawn twice: once with GL_TEXTURE_2D disabled, and once with it enabled under blending.
   */
  public synchronized void draw(GL10 gl)
  {
    // The texture is made on the first draw, which needs the GL context current.
    if (this.textureIds == null)
    {
      this.textureIds = new int[1];
      gl.glGenTextures(1, this.textureIds, 0);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    if (this.pendingBitmap != null) {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.pendingBitmap, 0);
      this.pendingBitmap = null;
    }

    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.shadowColorBuffer);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.shadowVertexBuffer);
    // Top shadows go down first, blended, so the opaque page pass covers them.
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.topShadowVertexCount);
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    gl.glDisable(GL10.GL_BLEND);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.frontTexCoordBuffer);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.frontVertexBuffer);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.frontColorBuffer);

    // The untextured pass paints the vertex shade opaquely; the textured pass blends by source
    // alpha, so alpha 0.2 vertices stay mostly shade.
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.frontVertexCount);
    gl.glEnable(GL10.GL_BLEND);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.frontVertexCount);
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glDisable(GL10.GL_BLEND);

    // The back range starts two vertices early to reuse the last front pair, leaving no gap at the
    // fold; after reset it covers two vertices and draws no triangle.
    int backEnd = this.frontVertexCount + this.backVertexCount;
    int backStart = Math.max(0, this.frontVertexCount - 2);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, backStart, backEnd - backStart);
    gl.glEnable(GL10.GL_BLEND);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, backStart, backEnd - backStart);
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glDisable(GL10.GL_BLEND);


    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.shadowColorBuffer);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.shadowVertexBuffer);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, this.topShadowVertexCount, this.bottomShadowVertexCount);
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    gl.glDisable(GL10.GL_BLEND);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
  }

  /**
   * Mirrors texture u using the textureRect from the last setBitmap. Also sets corner alpha, which
   * reset uses.
   */
  public synchronized void setBackSide(boolean backSide) {
    this.backSide = backSide;
    if (this.backSide)
      setCorners(this.textureRect.right, this.textureRect.top, this.textureRect.left, this.textureRect.bottom);
    else {
      setCorners(this.textureRect.left, this.textureRect.top, this.textureRect.right, this.textureRect.bottom);
    }
    for (int i = 0; i < 4; i++)
      this.corners[i].alpha = (this.backSide ? 0.2F : 1.0D);
  }
}
