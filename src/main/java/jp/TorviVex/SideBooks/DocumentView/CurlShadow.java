package jp.TorviVex.SideBooks.DocumentView;

/**
 * One shadow strip vertex pair: the point, its offset and the shadow strength.
 */
class CurlShadow {
	final PageCurlRenderer renderer;
	double x, y, z, dx, dy, ratio;

	CurlShadow(PageCurlRenderer renderer) {
		this.renderer = renderer;
	}
}
