// Stand-in for the commercial PDF engine's API as SplitPdfDocument uses it; the work is done by
// Apache PDFBox. Only the members SplitPdfDocument calls are here.
package com.radaee.pdf;

import android.graphics.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * One page. Sizes are in points of the page as shown: its crop box, turned by its /Rotate.
 * Page space has its origin at the shown page's bottom-left corner and y running up.
 */
public class Page
{
	private Document document;
	private int index;
	private PDPage page;
	private List<PDAnnotation> annots;
	private String text;

	Page(Document document, int index)
	{
		this.document = document;
		this.index = index;
		page = document.doc.getPage(index);
	}

	float width()
	{
		int rotation = page.getRotation();
		PDRectangle box = page.getCropBox();
		return rotation == 90 || rotation == 270 ? box.getHeight() : box.getWidth();
	}

	float height()
	{
		int rotation = page.getRotation();
		PDRectangle box = page.getCropBox();
		return rotation == 90 || rotation == 270 ? box.getWidth() : box.getHeight();
	}

	/** Renders the page into bitmap through matrix. Pixels outside the page keep their colour. */
	public boolean a(Bitmap bitmap, Matrix matrix)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		AffineTransform transform = new AffineTransform(matrix.sx, 0, 0, matrix.sy, matrix.tx, matrix.ty);
		// PDFBox draws the shown page with y running down from its top
		transform.concatenate(new AffineTransform(1, 0, 0, -1, 0, height()));

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		Graphics2D graphics = image.createGraphics();
		try {
			graphics.setBackground(Color.WHITE);
			graphics.setTransform(transform);
			document.renderer.renderPageToGraphics(index, graphics);
		} catch(IOException e) {
			return false;
		} finally {
			graphics.dispose();
		}
		image.getRGB(0, 0, width, height, pixels, 0, width);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return true;
	}

	/** Closes the page. */
	public void a()
	{
		annots = null;
		text = null;
	}

	/** Loads the page's annotations; its text is read when first asked for. */
	public void b()
	{
		try {
			annots = page.getAnnotations();
		} catch(IOException e) {
			annots = null;
		}
	}

	/** Character count of the page text. */
	public int c()
	{
		return text().length();
	}

	/** Page text from character from to character to, both included. */
	public String a(int from, int to)
	{
		String all = text();
		from = Math.max(from, 0);
		to = Math.min(to + 1, all.length());
		return from < to ? all.substring(from, to) : "";
	}

	/** Annotation count; 0 before b(). */
	public int d()
	{
		return annots == null ? 0 : annots.size();
	}

	/** Annotation number i (0-based) after b(). */
	public b a(int i)
	{
		PDAnnotation annot = annots.get(i);
		b result = new b();
		PDRectangle r = annot.getRectangle();
		if(r == null)
			r = new PDRectangle();
		Rectangle2D shown = toPageSpace().createTransformedShape(
				new Rectangle2D.Float(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight())).getBounds2D();
		result.rect = new float[] {(float) shown.getMinX(), (float) shown.getMinY(), (float) shown.getMaxX(), (float) shown.getMaxY()};
		if(annot instanceof PDAnnotationLink) {
			PDAnnotationLink link = (PDAnnotationLink) annot;
			result.type = 2;
			try {
				PDAction action = link.getAction();
				PDDestination dest = link.getDestination();
				if(action instanceof PDActionURI)
					result.uri = ((PDActionURI) action).getURI();
				else if(dest == null && action instanceof PDActionGoTo)
					dest = ((PDActionGoTo) action).getDestination();
				if(dest instanceof PDNamedDestination)
					dest = document.doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
				if(dest instanceof PDPageDestination)
					result.page = ((PDPageDestination) dest).retrievePageNumber();
			} catch(IOException e) {
			}
		}
		return result;
	}

	private String text()
	{
		if(text == null) {
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setStartPage(index + 1);
				stripper.setEndPage(index + 1);
				text = stripper.getText(document.doc);
			} catch(IOException e) {
				text = "";
			}
		}
		return text;
	}

	/**
	 * From the file's user space to page space. PDFBox turns the crop box clockwise by /Rotate
	 * and draws it with y running down; this does the same, then turns y up again.
	 */
	private AffineTransform toPageSpace()
	{
		PDRectangle box = page.getCropBox();
		float w = box.getWidth();
		float h = box.getHeight();
		int rotation = page.getRotation();
		AffineTransform t = new AffineTransform(1, 0, 0, -1, 0, height());
		if(rotation == 90)
			t.translate(h, 0);
		else if(rotation == 180)
			t.translate(w, h);
		else if(rotation == 270)
			t.translate(0, w);
		t.rotate(Math.toRadians(rotation));
		t.translate(0, h);
		t.scale(1, -1);
		t.translate(-box.getLowerLeftX(), -box.getLowerLeftY());
		return t;
	}
}
