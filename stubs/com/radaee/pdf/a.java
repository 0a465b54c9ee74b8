// Stand-in for the commercial PDF engine's API as SplitPdfDocument uses it; the work is done by
// Apache PDFBox. Only the members SplitPdfDocument calls are here.
package com.radaee.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

/** One outline (bookmark) entry. */
public class a
{
	private PDDocument doc;
	private PDOutlineItem item;

	a(PDDocument doc, PDOutlineItem item)
	{
		this.doc = doc;
		this.item = item;
	}

	/** Title, "" when it has none. */
	public String a()
	{
		String title = item.getTitle();
		return title == null ? "" : title;
	}

	/** 0-based destination page, -1 when there is none. */
	public int d()
	{
		try {
			PDPage page = item.findDestinationPage(doc);
			return page == null ? -1 : doc.getPages().indexOf(page);
		} catch(IOException e) {
			return -1;
		}
	}

	/** First child entry, or null. */
	public a c()
	{
		PDOutlineItem child = item.getFirstChild();
		return child == null ? null : new a(doc, child);
	}

	/** Next sibling entry, or null. */
	public a b()
	{
		PDOutlineItem next = item.getNextSibling();
		return next == null ? null : new a(doc, next);
	}
}
