// Stand-in for the commercial PDF engine's API as PageRenderer uses it; the work is done by
// Apache PDFBox. Only the members PageRenderer calls are here.
package radaee.pdf;

import android.graphics.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * One page. Sizes are in points of the page as shown: its crop box, turned by its /Rotate.
 * Page space has its origin at the shown page's bottom-left corner and y running up.
 */
public class Page
{
	private Document document;
	private int index;
	private PDPage page;

	Page(Document document, int index)
	{
		this.document = document;
		this.index = index;
	}

	/** Loads the page. */
	public void a()
	{
		page = document.doc.getPage(index);
	}

	/** Releases the page. */
	public void b()
	{
		page = null;
	}

	/** Width in points. */
	public float c()
	{
		return turned() ? box().getHeight() : box().getWidth();
	}

	/** Height in points. */
	public float d()
	{
		return turned() ? box().getWidth() : box().getHeight();
	}

	/**
	 * Renders the page into bitmap. (a, b, c, d, tx, ty) is the affine matrix, in the PDF order,
	 * from page space to a device space whose origin is the bitmap's bottom-left corner and
	 * whose y runs up: x' = a*x + c*y + tx, y' = b*x + d*y + ty. So (zoom, 0, 0, zoom, 0, 0)
	 * puts the page's bottom-left corner at the bitmap's bottom-left corner. Pixels outside the
	 * page keep their colour; the page itself is painted on white.
	 */
	public boolean a(Bitmap bitmap, float a, float b, float c, float d, float tx, float ty)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float pageHeight = d();
		// bitmap rows run down from the top
		AffineTransform transform = new AffineTransform(1, 0, 0, -1, 0, height);
		transform.concatenate(new AffineTransform(a, b, c, d, tx, ty));
		// PDFBox draws the shown page with y running down from its top
		transform.concatenate(new AffineTransform(1, 0, 0, -1, 0, pageHeight));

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

	private PDRectangle box()
	{
		return (page != null ? page : document.doc.getPage(index)).getCropBox();
	}

	private boolean turned()
	{
		int rotation = (page != null ? page : document.doc.getPage(index)).getRotation();
		return rotation == 90 || rotation == 270;
	}
}
