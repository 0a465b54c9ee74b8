/*
 * Builds a comic zip whose entries are out of order, sit in a subfolder and include one non-image
 * entry, then passes it to a shared check that the RAR test also calls. The check opens the book
 * as the app does, through PageRenderer.create and open, and compares sampled pixels of each
 * rendered page with the colour expected at that page number.
 */
package jp.TorviVex.SideBooks.DocumentView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A zip of images is read in name order with numbers compared as numbers: 1, 2, 10.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZipDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A 60x80 bitmap filled with one colour. PNG is lossless, so rendered pixels can be compared
	 * exactly with that colour.
	 */
	static byte[] png(int color) {
		Bitmap bmp = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void pagesFollowNumericNameOrder() throws Exception {
		File dir = tmp.newFolder("books");
		// Written in the order 10, 2, text, 1: only the numeric name sort gives 1, 2, 10, and the
		// text entry must be skipped, which leaves three pages.
		String[] names = {"img/10.png", "img/2.png", "notes.txt", "img/1.png"};
		// A colour of 0 marks the entry that gets plain text instead of a PNG.
		int[] colors = {Color.BLUE, Color.GREEN, 0, Color.RED};
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "comic.zip")))) {
			for (int i = 0; i < names.length; i++) {
				zip.putNextEntry(new ZipEntry(names[i]));
				zip.write(colors[i] == 0 ? "not a page".getBytes() : png(colors[i]));
				zip.closeEntry();
			}
		}
		assertPagesInNameOrder(dir, "zip", ZipDocument.class, tmp.newFolder("data"));
	}

	/** Opens dir/comic.<extension> as the app opens a book: three pages, red, green, blue. */
	static void assertPagesInNameOrder(File dir, String extension, Class<?> type, File data) throws Exception {
		BookItem book = new BookItem();
		book.isLocal = 1;
		book.directory = dir.getAbsolutePath();
		book.fileName = "comic";
		book.extension = extension;
		book.sourcePath = data.getAbsolutePath();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The app's current engine type picks the renderer, and the type argument pins the class
		// that create must choose for this extension.
		PageRenderer renderer = PageRenderer.create(book, DocumentMainView.engineType);
		assertTrue(type.isInstance(renderer));
		assertEquals(0, renderer.open(activity, book));
		try {
			assertEquals(3, book.totalPage);
			int[] expected = {Color.RED, Color.GREEN, Color.BLUE};
			for (int page = 1; page <= 3; page++) {
				assertEquals(60f, renderer.getPageSize(page).x, 0.01f);
				// At 30x40 the page keeps its 3:4 shape at half size, so the page colour should
				// fill the whole bitmap.
				Bitmap bmp = renderer.renderPage(page, 30, 40, null, false);
				assertNotNull(bmp);
				assertEquals(30, bmp.getWidth());
				assertEquals(40, bmp.getHeight());
				// A 6 by 8 grid of samples (x 2..27, y 2..37, step 5). Colours are compared as hex
				// strings, so a failure prints both ARGB values.
				for (int y = 2; y < 38; y += 5) {
					for (int x = 2; x < 28; x += 5) {
						assertEquals("page " + page + " at " + x + "," + y,
								Integer.toHexString(expected[page - 1]), Integer.toHexString(bmp.getPixel(x, y)));
					}
				}
			}
		} finally {
			// Closing in finally releases the renderer even when an assertion fails.
			renderer.close();
		}
	}
}
