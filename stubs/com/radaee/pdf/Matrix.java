// Stand-in for the commercial PDF engine's API as SplitPdfDocument uses it; the work is done by
// Apache PDFBox. Only the members SplitPdfDocument calls are here.
package com.radaee.pdf;

/**
 * Maps page space (points, origin at the shown page's bottom-left corner, y up) to bitmap
 * pixels (origin top-left, y down): x' = sx * x + tx, y' = sy * y + ty. A negative sy flips y.
 */
public class Matrix
{
	float sx, sy, tx, ty;

	public Matrix(float sx, float sy, float tx, float ty)
	{
		this.sx = sx;
		this.sy = sy;
		this.tx = tx;
		this.ty = ty;
	}

	/** Frees the matrix; nothing to free here. */
	public void a()
	{
	}
}
