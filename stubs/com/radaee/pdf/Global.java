// Stand-in for the commercial PDF engine's API as SplitPdfDocument uses it; the work is done by
// Apache PDFBox. Only the members SplitPdfDocument calls are here.
package com.radaee.pdf;

import android.app.Activity;

/** Engine set-up. PDFBox needs none, so the call only accepts its arguments. */
public class Global
{
	/** Called with the paths of the engine's character maps and resource file; PDFBox brings its own. */
	public static void a(Activity activity, String cmaps, String umaps, String rdf)
	{
	}
}
