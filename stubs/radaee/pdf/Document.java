// Stand-in for the commercial PDF engine's API as PageRenderer uses it; the work is done by
// Apache PDFBox. Only the members PageRenderer calls are here.
package radaee.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/** One PDF file. Page indexes are 0-based. */
public class Document
{
	PDDocument doc;
	PDFRenderer renderer;

	/** True while a file is open. */
	public boolean a()
	{
		return doc != null;
	}

	/**
	 * Opens path with password (the second argument is not used). Returns 0 on success and -1
	 * when the file can't be read or the password is wrong. While a file is open, the call
	 * leaves it open and returns 0, so a second try after a successful one changes nothing.
	 */
	public int a(String path, String unused, String password)
	{
		if(doc != null)
			return 0;
		try {
			doc = Loader.loadPDF(new File(path), password == null ? "" : password);
			renderer = new PDFRenderer(doc);
			return 0;
		} catch(IOException e) {
			return -1;
		}
	}

	/** Page count. */
	public int c()
	{
		return doc.getNumberOfPages();
	}

	public Page a(int index)
	{
		return new Page(this, index);
	}

	/** Closes the file; the document can then open another. */
	public void b()
	{
		if(doc == null)
			return;
		try {
			doc.close();
		} catch(IOException e) {
		}
		doc = null;
		renderer = null;
	}
}
