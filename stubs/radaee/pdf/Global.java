// Stand-in for the commercial PDF engine's API as PageRenderer uses it; the work is done by
// Apache PDFBox. Only the members PageRenderer calls are here.
package radaee.pdf;

/** Engine set-up. PDFBox needs none, so both calls only accept their arguments. */
public class Global
{
	public static void b(String value)
	{
	}

	/** Called with the base path of the engine's character maps; PDFBox brings its own. */
	public static void a(String path)
	{
	}
}
