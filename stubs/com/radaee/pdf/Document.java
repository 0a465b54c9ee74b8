// Stand-in for the commercial PDF engine's API as SplitPdfDocument uses it; the work is done by
// Apache PDFBox. Only the members SplitPdfDocument calls are here.
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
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
	 * Opens path with password. Returns 0 on success and -1 when the file can't be read or the
	 * password is wrong. While a file is open, the call leaves it open and returns 0.
	 */
	public int a(String path, String password)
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

	/** Page width in points. */
	public float b(int index)
	{
		return new Page(this, index).width();
	}

	/** Page height in points. */
	public float c(int index)
	{
		return new Page(this, index).height();
	}

	/** The first top-level outline entry, or null when there is none. */
	public com.radaee.pdf.a d()
	{
		PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
		if(outline == null || outline.getFirstChild() == null)
			return null;
		return new com.radaee.pdf.a(doc, outline.getFirstChild());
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
