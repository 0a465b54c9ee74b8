// Stand-in for the commercial PDF engine's API as SplitPdfDocument uses it; the work is done by
// Apache PDFBox. Only the members SplitPdfDocument calls are here.
package com.radaee.pdf;

/** One annotation of a page, as read by Page.a(int). */
public class b
{
	/** Annotation type: links are 2, everything else 0. */
	int type;
	/** [left, bottom, right, top] in page space (points, y up). */
	float[] rect;
	/** 0-based destination page, -1 when there is none. */
	int page = -1;
	/** Link URI, null when there is none. */
	String uri;

	public int a()
	{
		return type;
	}

	public float[] b()
	{
		return rect.clone();
	}

	public int c()
	{
		return page;
	}

	public String d()
	{
		return uri;
	}
}
