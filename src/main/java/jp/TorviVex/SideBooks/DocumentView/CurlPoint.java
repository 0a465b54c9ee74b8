package jp.TorviVex.SideBooks.DocumentView;

/**
 * One vertex of the curl mesh: position, texture coordinate, edge direction and colour.
 */
class CurlPoint {
	final PageCurlRenderer renderer;
	double x, y, z, u, v, dirX, dirY;
	double shade = 1.0D;
	double alpha = 1.0D;

	CurlPoint(PageCurlRenderer renderer) {
		this.renderer = renderer;
	}

	void copyFrom(CurlPoint p) {
		x = p.x;
		y = p.y;
		z = p.z;
		u = p.u;
		v = p.v;
		dirX = p.dirX;
		dirY = p.dirY;
		shade = p.shade;
		alpha = p.alpha;
	}

	void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

	/** Rotates the position and the direction about the origin. */
	void rotate(double rad) {
		double c = Math.cos(rad);
		double s = Math.sin(rad);
		double nx = x * c + y * s;
		double ny = -x * s + y * c;
		x = nx;
		y = ny;
		double ndx = dirX * c + dirY * s;
		double ndy = -dirX * s + dirY * c;
		dirX = ndx;
		dirY = ndy;
	}
}
