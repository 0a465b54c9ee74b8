/*
 * Checks opening and reading books from the local and library shelves, with native graphics and
 * sliding pages set up before each test. A password-locked PDF must ask again after a wrong
 * password, then open, turn pages by volume key, swipe and seek bar, and zoom by two taps and a
 * pinch. Books that fail to open must return to the shelf. Right-to-left reading must turn pages
 * the other way on volume keys. cbz and cbr comics must show their images in order, and a library
 * comic must take its sheet size from the centre page's image. The shown helper waits for a drawn
 * page, and darkPixels counts dark pixels on the screen.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.BookView;
import jp.TorviVex.SideBooks.DocumentView.DocumentMainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Books of each kind opened from the device's shelf, read page by page and zoomed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class ReadBookTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() {
		// pages slide (a curl is drawn by GL only, which no window here shows); the links blink on
		ShadowChoreographer.setPaused(true);
		((AppGlobal)RuntimeEnvironment.getApplication()).preferences.saveBoolean("curlMode", false);
	}

	/** The reader once its page is drawn. */
	private DocumentMainView shown(DocumentViewActivity reader) throws InterruptedException {
		// A page bitmap wider than 1 is taken to mean the page has been drawn; the wait gives up
		// after its limit.
		host.settleUntil(() -> reader.documentView.curPageBitmap.getWidth() > 1, 30000);
		return reader.documentView;
	}

	private static int darkPixels(Bitmap screen) {
		int dark = 0;
		// Rows 50 to 299 across the full width are scanned, and a pixel counts as dark when its
		// red is below 80, so text counts and white paper does not.
		for (int y = 50; y < 300; y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				dark += Color.red(screen.getPixel(x, y)) < 80 ? 1 : 0;
			}
		}
		return dark;
	}

	@Test
	public void lockedPdfOpensWithItsPasswordThenPagesAndZooms() throws Exception {
		File pdf = new File(AppHost.localHome(), "locked.pdf");
		AppHost.writePdf(pdf, new String[] { "one", "two", "three", "four" });
		AppHost.lockPdf(pdf, "sesame");
		host.tapItem(host.startLocalShelf(), "locked");
		String ask = host.top().getString(R.string.msg_inputPassword);
		// Tapping the locked book must bring up the password question.
		assertTrue(host.settleUntil(() -> host.texts().contains(ask), 20000));
		// A wrong password must bring the same question back.
		host.typeInDialog("wrong");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.settleUntil(() -> host.texts().contains(ask), 20000));
		host.typeInDialog("sesame");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		DocumentMainView view = shown((DocumentViewActivity)host.top());
		// Four pages give four spreads here, one page per spread.
		assertEquals(4, view.spreadCount);
		// More than 30 dark pixels show that the page's text was drawn.
		assertTrue(darkPixels(host.screen()) > 30);

		// A volume-up press and release turns from page 1 to page 2.
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		host.settle(300, 5000);
		assertEquals(2, view.currentPage);
		// Swiping from x 250 to x 50 moves forward, to page 3.
		AppHost.stroke(view, 250, 200, 50, 200, 5);
		host.settle(300, 5000);
		assertEquals(3, view.currentPage);
		// Seek bar progress 3 is page 4, since progress counts from 0.
		host.drag((SeekBar)host.top().findViewById(R.id.seekBar), 3);
		assertEquals(4, view.currentPage);

		BookView pages = AppHost.findView(view, BookView.class, v -> true);
		// Two zero-length strokes at the same point act as the taps that zoom in.
		AppHost.stroke(view, 160, 200, 160, 200, 0);
		AppHost.stroke(view, 160, 200, 160, 200, 0);
		// the sharp render of the zoomed page's visible part
		assertTrue(host.settleUntil(() -> view.curPairBitmap != null, 20000));
		// the page is narrower than the view: zoomed to fill its height
		float fit = view.viewHeight / view.pageHeight;
		// For example, a 400 px page in a 600 px view gives a fit of 1.5.
		assertEquals(fit, pages.zoom, 0.01f);
		// Spreading the fingers from 100 to 150 apart scales by 150 / 100 = 1.5 over the fit.
		AppHost.pinch(view, 100, 150);
		host.settle(300, 5000);
		assertEquals(fit * 1.5f, pages.zoom, 0.01f);
	}

	@Test
	public void booksThatDoNotOpenGiveTheShelfBack() throws Exception {
		// torn.cbz holds plain text rather than a zip, so it cannot open.
		java.nio.file.Files.write(new File(AppHost.localHome(), "torn.cbz").toPath(), "not a zip".getBytes());
		File pdf = new File(AppHost.localHome(), "locked.pdf");
		AppHost.writePdf(pdf, new String[] { "one" });
		AppHost.lockPdf(pdf, "sesame");
		BookShelfViewActivity shelf = host.startLocalShelf();
		host.tapItem(shelf, "torn");
		// The failed open must leave the shelf on top.
		assertTrue(host.settleUntil(() -> host.top() == shelf, 20000));
		host.tapItem(shelf, "locked");
		assertTrue(host.settleUntil(() -> host.texts().contains(host.top().getString(R.string.msg_inputPassword)), 20000));
		// Cancelling the password question must also give the shelf back.
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.settleUntil(() -> host.top() == shelf, 20000));
	}

	@Test
	public void volumeKeysTurnPagesTheWayTheBookReads() throws Exception {
		((AppGlobal)RuntimeEnvironment.getApplication()).preferences.saveInt("readDirection", 1);
		// readDirection 1 was saved above, so the book is read right to left.
		AppHost.writePdf(new File(AppHost.localHome(), "manga.pdf"), new String[] { "1", "2", "3" });
		DocumentViewActivity reader = host.openBook(host.startLocalShelf(), "manga");
		// right to left: the spreads run from the last page on the left to page 1, where it opens;
		// volume up still reads on, now to the spreads on the left
		assertEquals(3, reader.documentView.currentPage);
		// Two volume-up turns go from page 3 to page 1.
		for (int i = 0; i < 2; i++) {
			reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
			host.settle(300, 5000);
		}
		assertEquals(1, reader.documentView.currentPage);
		// lastReadPage still holds 3, the page the book opened at, after the turns.
		assertEquals(3, reader.bookItem.lastReadPage);
	}

	@Test
	public void comicsShowTheirImagesInNameOrder() throws Exception {
		AppHost.writeImages(new File(AppHost.localHome(), "zipped.cbz"), Color.RED, Color.GREEN);
		AppHost.writeImages(new File(AppHost.localHome(), "packed.cbr"), Color.BLUE, Color.YELLOW);
		BookShelfViewActivity shelf = host.startLocalShelf();
		for (String book : new String[] { "zipped", "packed" }) {
			DocumentViewActivity reader = host.openBook(shelf, book);
			// The expected colours are in the order the images were written.
			int[] colors = book.equals("zipped") ? new int[] { Color.RED, Color.GREEN } : new int[] { Color.BLUE, Color.YELLOW };
			DocumentMainView view = shown(reader);
			// Point (160,200) is expected to lie inside the drawn page image.
			assertEquals(Integer.toHexString(colors[0]), Integer.toHexString(host.screen().getPixel(160, 200)));
			view.goNext();
			host.settle(300, 5000);
			shown(reader);
			assertEquals(Integer.toHexString(colors[1]), Integer.toHexString(host.screen().getPixel(160, 200)));
			// Going back to the shelf lets the next book open from it.
			host.click(R.id.view_button_bookshelf);
		}
	}

	@Test
	public void libraryComicIsReadAsItsPageImages() throws Exception {
		// The comic is put in the served library's rack, so it is opened from the library shelf
		// rather than the local one.
		AppHost.writeImages(new File(AppHost.serveLibraryOf(), "rack/streamed.cbz"), Color.RED, Color.GREEN, Color.BLUE);
		DocumentViewActivity reader = host.openBook(host.startShelf(), "streamed");
		DocumentMainView view = shown(reader);
		// the sheet is the box of the center page's image from the library
		assertEquals(60, reader.bookItem.sheetWidth);
		assertEquals(80, reader.bookItem.sheetHeight);
		assertEquals(Integer.toHexString(Color.RED), Integer.toHexString(host.screen().getPixel(160, 200)));
		view.goNext();
		host.settle(300, 5000);
		shown(reader);
		assertEquals(Integer.toHexString(Color.GREEN), Integer.toHexString(host.screen().getPixel(160, 200)));
	}
}
