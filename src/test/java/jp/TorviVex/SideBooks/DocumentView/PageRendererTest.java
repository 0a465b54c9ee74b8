package jp.TorviVex.SideBooks.DocumentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Opens a PDF made here the way the viewer does (PageRenderer.create, setKey, open) and checks
 * the page count, a rendered page, the outline file and the page text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRendererTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two 600x800 pages; page 1 has a black bar and text at the top, page 2 text only. */
	private BookItem makeBook() throws Exception {
		File dir = tmp.newFolder("books");
		try (PDDocument doc = new PDDocument()) {
			PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
			for (int i = 1; i <= 2; i++) {
				PDPage page = new PDPage(new PDRectangle(600, 800));
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					if (i == 1) {
						cs.addRect(50, 600, 500, 50);
						cs.fill();
					}
					cs.beginText();
					cs.setFont(font, 48);
					cs.newLineAtOffset(50, 700);
					cs.showText(i == 1 ? "Hello page one" : "Second page text");
					cs.endText();
				}
			}
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			PDOutlineItem item = new PDOutlineItem();
			item.setTitle("Chapter <two>");
			PDPageFitDestination dest = new PDPageFitDestination();
			dest.setPage(doc.getPage(1));
			item.setDestination(dest);
			outline.addLast(item);
			doc.save(new File(dir, "sample.pdf"));
		}
		BookItem book = new BookItem();
		book.bookId = "b1";
		book.isLocal = 1;
		book.isDownloaded = false;
		book.directory = dir.getAbsolutePath();
		book.fileName = "sample";
		book.extension = "pdf";
		book.thumbExtension = "png";
		book.sourcePath = tmp.newFolder("data", "b1").getAbsolutePath();
		return book;
	}

	private PageRenderer open(BookItem book, int engineType) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageRenderer renderer = PageRenderer.create(book, engineType);
		assertNotNull(renderer);
		renderer.setKey(tmp.getRoot().getAbsolutePath() + "/cmaps");
		assertEquals(0, renderer.open(activity, book));
		return renderer;
	}

	private static boolean dark(int c) {
		return Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80;
	}

	private static boolean white(int c) {
		return Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240;
	}

	/** Bitmap of 300x400 for a 600x800 page: scale 0.5, y down from the page top. */
	private static void checkFirstPage(Bitmap bmp) {
		assertNotNull(bmp);
		assertEquals(300, bmp.getWidth());
		assertEquals(400, bmp.getHeight());
		// the bar covers x 25..275, y 75..100
		assertTrue(dark(bmp.getPixel(150, 88)));
		assertTrue(dark(bmp.getPixel(30, 80)));
		// the text sits on y 50 and rises about 17 px above it
		int darkText = 0;
		for (int y = 30; y < 55; y++) {
			for (int x = 25; x < 290; x++) {
				if (dark(bmp.getPixel(x, y))) {
					darkText++;
				}
			}
		}
		assertTrue("text pixels: " + darkText, darkText > 300);
		// nothing is drawn below the bar or above the text
		for (int y = 110; y < 400; y += 3) {
			for (int x = 0; x < 300; x += 3) {
				assertTrue("pixel " + x + "," + y, white(bmp.getPixel(x, y)));
			}
		}
		for (int x = 0; x < 300; x += 3) {
			assertTrue(white(bmp.getPixel(x, 10)));
		}
	}

	@Test
	public void pdfOpensRendersAndGivesOutlineAndText() throws Exception {
		BookItem book = makeBook();
		PageRenderer renderer = open(book, 0);
		assertTrue(renderer instanceof SplitPdfDocument);
		try {
			assertEquals(2, book.totalPage);
			assertEquals(600f, renderer.getPageSize(1).x, 0.01f);
			assertEquals(800f, renderer.getPageSize(1).y, 0.01f);

			checkFirstPage(renderer.renderPage(1, 300, 400,
					new RectF(book.marginX, book.marginY, book.marginW, book.marginH), false));

			// the outline goes to index.xml in the book's data folder
			assertTrue(renderer.isAvailable());
			String index = new String(Files.readAllBytes(new File(book.sourcePath, "index.xml").toPath()),
					StandardCharsets.UTF_8);
			assertTrue(index, index.contains("<string>Chapter &lt;two&gt;</string>"));
			assertTrue(index, index.contains("<key>pageNumber</key>"));
			assertTrue(index, index.contains("<integer>2</integer>"));

			// page text for the search cache
			assertTrue(renderer.getPageText(1).contains("Hello page one"));
			assertTrue(renderer.getPageText(2).contains("Second page text"));
		} finally {
			renderer.close();
		}
	}

	/** A page wider than the middle page is fitted into its box, centred: the same by both engines. */
	@Test
	public void widerPageIsCentredInTheMiddlePagesBox() throws Exception {
		BookItem book = makeBook();
		try (PDDocument doc = new PDDocument()) {
			for (float width : new float[] { 600, 600, 800 }) {
				PDPage page = new PDPage(new PDRectangle(width, 800));
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.addRect(0, 700, width, 100);
					cs.fill();
				}
			}
			doc.save(new File(book.directory, "sample.pdf"));
		}
		for (int engine = 0; engine <= 1; engine++) {
			PageRenderer renderer = open(book, engine);
			try {
				// 800x800 at 0.75 in the 600x800 box: 600 high from y 100; 0.5 a pixel, its bar on y 50..87
				Bitmap bmp = renderer.renderPage(3, 300, 400, null, false);
				assertTrue("engine " + engine, white(bmp.getPixel(150, 45)) && dark(bmp.getPixel(150, 55))
						&& dark(bmp.getPixel(150, 85)) && white(bmp.getPixel(150, 92)));
			} finally {
				renderer.close();
			}
		}
	}

	@Test
	public void pdfThroughTheSharedEngine() throws Exception {
		BookItem book = makeBook();
		PageRenderer renderer = open(book, 1);
		assertEquals(PageRenderer.class, renderer.getClass());
		try {
			assertEquals(2, book.totalPage);
			checkFirstPage(renderer.renderPage(1, 300, 400, null, true));
		} finally {
			renderer.close();
		}
	}
}
