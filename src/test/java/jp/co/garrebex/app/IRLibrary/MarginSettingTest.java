/*
 * Tests the cover and trimming settings of a local copy of the sample annual report, opened
 * through the book's item menu and its settings screen. The cover test steps through the pages,
 * drags the top-left pin, and saves by going back. It then checks the stored values, the cropped
 * cover image made when the book is opened, and the cover the shelf shows. The trimming test drags
 * a pin, cancels, and checks that the stored margin width did not change.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

/** The cover and trimming settings of a local book, opened from its item settings, and the cover it gets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class MarginSettingTest {
	AppHost host = new AppHost();
	AppGlobal app;
	BookShelfViewActivity shelf;

	@Before
	public void openItemSettings() throws Exception {
		host.startApp();
		app = (AppGlobal)host.top().getApplication();
		// The PDF is copied into the local home before the local shelf opens, so the shelf lists
		// it as "report".
		Files.copy(new File("stubs/library/rack/Reports/2024/annual-report.pdf").toPath(), new File(app.localHomePath, "report.pdf").toPath());
		shelf = host.openLocalShelf();
		// Item 5 of the book's menu opens its settings screen, whose rows open the margin screens.
		host.itemMenu(shelf, "report", 5);
	}

	@Test
	public void coverPageAndCropChosenByDraggingArePutWithTheBook() throws Exception {
		MarginSettingActivity margins = open("Cover");
		TextView page = (TextView)margins.findViewById(R.id.bookShelfPageLabel);
		int pages = margins.bookItem.totalPage;
		assertEquals("1/" + pages, page.getText().toString());
		host.click(R.id.bookShelfGoForwardButton);
		assertEquals("2/" + pages, page.getText().toString());
		host.click(R.id.bookShelfGoBackButton);
		host.click(R.id.bookShelfGoBackButton);
		// Going back from page 1 wraps round to the last page.
		assertEquals(pages + "/" + pages, page.getText().toString());
		// Waits for the last page to load, so the drag works on that page's image.
		host.settleUntil(() -> margins.loadTask == null, 20000);
		// Drags the top-left pin to a quarter of the width and an eighth of the height.
		drag(margins, 0, 0, 0.25f, 0.125f);

		host.click(R.id.bookShelfBackButton);
		assertTrue(host.top() instanceof SettingActivity);
		host.click(R.id.button_back);
		assertSame(shelf, host.top());
		BookItem saved = stored();
		// Margins are stored as fractions of the page; width stays 1 because only the top-left pin
		// moved.
		assertEquals(pages, saved.coverPage);
		assertEquals(0.25f, saved.cMarginX, 0.01f);
		assertEquals(0.125f, saved.cMarginY, 0.01f);
		assertEquals(1f, saved.cMarginW, 0);

		// opened, the book gets that cover, which the shelf shows
		host.openBook(shelf, "report");
		host.top().onBackPressed();
		host.settle(1000, 20000);
		BookItem book = app.findBook(saved.bookId);
		Bitmap cover = BitmapFactory.decodeFile(book.sourcePath + "/thumbs/cover.png");
		// Page thumbnails are named by a six-digit page number plus the book's thumbnail
		// extension.
		Bitmap coverPage = BitmapFactory.decodeFile(book.sourcePath + String.format("/thumbs/%06d.", pages) + book.thumbExtension);
		// The cover is the page cropped from (0.25, 0.125): 1 - 0.25 = 0.75 of the width and 1 -
		// 0.125 = 0.875 of the height, within 1.5 pixels. For example a 400 by 600 thumbnail gives
		// 300 by 525.
		assertEquals(coverPage.getWidth() * 0.75f, cover.getWidth(), 1.5f);
		assertEquals(coverPage.getHeight() * 0.875f, cover.getHeight(), 1.5f);
		host.click(R.id.bookShelfRefreshButton);
		// After a refresh the shelf icon must report a cover, within 20 seconds.
		assertTrue(host.settleUntil(() -> AppHost.shelfIcon(shelf, "report").hasCover, 20000));
	}

	@Test
	public void cancelledTrimmingKeepsNothing() throws Exception {
		MarginSettingActivity margins = open("Trimming");
		// Drags the bottom-right pin to the middle of the page.
		drag(margins, 1, 1, 0.5f, 0.5f);
		host.click(R.id.bookShelfCancelButton);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(margins).getResultCode());
		host.click(R.id.button_back);
		// marginW is still 1, so the cancelled drag was not stored.
		assertEquals(1f, stored().marginW, 0);
	}

	private MarginSettingActivity open(String row) throws Exception {
		// host.row finds the position of the row with this label; tapping it opens the margin
		// screen.
		MarginSettingActivity margins = (MarginSettingActivity)host.tapRow(host.row(row));
		// Gives the surface a size so the page image is drawn and touches can land on it.
		host.showSurface(margins.surfaceView);
		host.settleUntil(() -> margins.baseBitmap != null && margins.loadTask == null, 20000);
		return margins;
	}

	// drags the pin at the corner (0 or 1 of the page image's width and height) to the place given in the same measure
	private void drag(MarginSettingActivity margins, float fromX, float fromY, float toX, float toY) {
		int w = margins.baseBitmap.getWidth();
		int h = margins.baseBitmap.getHeight();
		// The page image sits centred on the surface. The subtraction and halving are done on ints
		// before the value becomes a float, so a 480 wide surface and a 301 wide image give 179 /
		// 2 = 89.
		float left = (margins.surfaceView.getWidth() - w) / 2;
		float top = (margins.surfaceView.getHeight() - h) / 2;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[][] points = { { fromX, fromY }, { toX, toY }, { toX, toY } };
		for (int i = 0; i < actions.length; i++) {
			// Down, move and up come at times 0, 1 and 2, and up falls on the same spot as move,
			// so the pin ends at the target.
			margins.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], left + w * points[i][0], top + h * points[i][1], 0));
		}
	}

	// Reads the book's stored settings from server section 0 by the shelf item's bookId, and
	// closes the helper before returning.
	private BookItem stored() {
		DatabaseHelper db = new DatabaseHelper(app, app.databaseName);
		BookItem item = db.findFileInfoByBook(0, AppHost.shelfItem(shelf, "report").bookId);
		db.close();
		return item;
	}
}
