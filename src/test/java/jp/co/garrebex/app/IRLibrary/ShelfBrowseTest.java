/*
 * Checks the shelf's grid of covers and its list view against the sample library, together with
 * the sort button's cycle and the pinch zoom. Two tests repeat cover loads and count open files,
 * so that a load which does not close its cover files fails. The sort test serves a different
 * library, so the @After step serves the sample library again for the next test. The read helper
 * fakes a finished reading by handing a dated book back to the shelf. The pinch helper sends a
 * two-finger spread of a chosen factor.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.bookshelf.BookListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The shelf of covers, the list, the toggle between them, sorting and pinch zoom. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfBrowseTest {
	AppHost host = new AppHost();

	@After
	public void sampleLibraryAgain() throws Exception {
		// Runs after every test, so a library served by one test does not carry over into the
		// next.
		AppHost.serveLibrary(new File("stubs/library"));
	}

	@Test
	public void coldStartShowsCoversAndTitlesAndTheToggleShowsTheListWithPageAndSizeInfo() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		String[] titles = { "Pictures", "Reports", "Welcome Guide" };
		assertEquals(Arrays.asList(titles), AppHost.shelfNames(shelf));
		// each item shows the library's cover (not the drawn stand-in) under its title
		assertTrue(host.settleUntil(() -> Arrays.stream(titles).allMatch(t -> AppHost.shelfIcon(shelf, t).hasCover), 20000));
		assertTrue(host.texts().containsAll(Arrays.asList(titles)));
		// each pass of the cover loader closes the cover files it reads
		int open = AppHost.openFiles();
		for (int pass = 0; pass < 10; pass++) {
			// Clearing hasCover forces the next scheduled load to read every cover again.
			Arrays.stream(titles).forEach(t -> AppHost.shelfIcon(shelf, t).hasCover = false);
			shelf.shelfView.scheduleCoverLoad();
			assertTrue(host.settleUntil(() -> Arrays.stream(titles).allMatch(t -> AppHost.shelfIcon(shelf, t).hasCover), 20000));
		}
		assertTrue(AppHost.openFiles() - open < 15);

		host.click(R.id.bookShelfViewTypeButton);
		assertEquals(View.GONE, shelf.shelfView.getVisibility());
		assertEquals(View.VISIBLE, shelf.listView.getVisibility());
		// In the list a folder shows as "Folder (1)" and a book row as pages read over total, size
		// and type, here "0/3P  0.0MB  pdf ".
		assertTrue(host.texts().containsAll(Arrays.asList("Pictures", "Folder (1)", "Welcome Guide", "0/3P  0.0MB  pdf ")));
		// so does each row that reads its cover again
		BookListAdapter rows = (BookListAdapter)shelf.listView.getAdapter();
		open = AppHost.openFiles();
		for (int pass = 0; pass < 10; pass++) {
			// Clearing the cache makes each getView read its cover again, so ten passes give the
			// same leak check as the grid.
			rows.thumbnailCache.clear();
			for (int i = 0; i < rows.getCount(); i++) {
				rows.getView(i, null, shelf.listView);
			}
		}
		assertTrue(AppHost.openFiles() - open < 15);
		// Tapping the title label switches back from the list to the grid.
		host.click(R.id.bookShelfTitleLabel);
		assertEquals(View.VISIBLE, shelf.shelfView.getVisibility());
		assertEquals(View.GONE, shelf.listView.getVisibility());
	}

	@Test
	public void sortGoesFromTheLibrarysOrderToNamesToLastReadFirstAndBack() throws Exception {
		AppHost.serveLibraryOf("Zines/z.zip", "apple.zip", "Moon.zip");
		BookShelfViewActivity shelf = host.startShelf();
		// apple is read in January and Moon in February, giving the last-read order its dates.
		read(shelf, "apple", "2026-01-01 10:00:00");
		read(shelf, "Moon", "2026-02-01 10:00:00");
		assertEquals(Arrays.asList("Zines", "apple", "Moon"), AppHost.shelfNames(shelf));
		host.click(R.id.bookShelfSortButton);
		// Sorting by name puts apple before Moon. The comparison ignores case, because "M" comes
		// before "a" by character code.
		assertEquals(Arrays.asList("apple", "Moon", "Zines"), AppHost.shelfNames(shelf));
		host.click(R.id.bookShelfSortButton);
		// Last read first gives Moon, the February book, then apple, with Zines, which has no read
		// date, last.
		assertEquals(Arrays.asList("Moon", "apple", "Zines"), AppHost.shelfNames(shelf));
		host.click(R.id.bookShelfSortButton);
		// A third press returns to the library's order, so the button cycles through three orders.
		assertEquals(Arrays.asList("Zines", "apple", "Moon"), AppHost.shelfNames(shelf));
	}

	@Test
	public void pinchZoomsTheShelfWithinItsLimitsAndTheNextStartKeepsTheScale() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		pinch(shelf, 2);
		assertEquals(2f, shelf.shelfView.baseScale, 0.01f);
		// A factor of 10 and one of 0.01 both overshoot, so the scale stops at maxScale and
		// minScale.
		pinch(shelf, 10);
		assertEquals(shelf.shelfView.maxScale, shelf.shelfView.baseScale, 0.01f);
		pinch(shelf, 0.01f);
		assertEquals(shelf.shelfView.minScale, shelf.shelfView.baseScale, 0.01f);

		BookShelfViewActivity next = host.startShelf();
		assertNotSame(shelf, next);
		// A new shelf activity starts at the scale the last pinch left.
		assertEquals(shelf.shelfView.minScale, next.shelfView.baseScale, 0.01f);
	}

	// opens the book from the shelf; the viewer hands it back read on this date
	private void read(BookShelfViewActivity shelf, String title, String date) throws InterruptedException {
		// Touching the icon only makes the shelf ask for the reader. The intent is taken and
		// answered without the reader running.
		AppHost.touch(AppHost.shelfIcon(shelf, title), 0);
		IntentForResult request = host.settleUntilRequested(DocumentViewActivity.class, 30000);
		BookItem book = (BookItem)request.intent.getSerializableExtra("bookItemBean");
		book.lastReadDate = date;
		// The book comes back as RESULT_OK with its read date set, as if the reader had returned
		// it.
		shadowOf(shelf).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("bookItemBean", book));
	}

	// two fingers on the shelf spread apart by this factor, as the window hands them to the shelf
	private void pinch(BookShelfViewActivity shelf, float factor) throws InterruptedException {
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// The fingers start 50 apart on one row, at x 100 and 150.
		at[0].x = 100;
		at[0].y = 200;
		at[1].x = 150;
		at[1].y = 200;
		long t = SystemClock.uptimeMillis();
		// Shifting by 8 puts pointer index 1 into the action, so the second finger is the one that
		// goes down and up.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << 8) };
		for (int action : actions) {
			if (action == MotionEvent.ACTION_MOVE) {
				// The move sets the gap to 50 times the factor. A factor of 2 puts the finger at x
				// 200, a gap of 100, twice the start.
				at[1].x = 100 + 50 * factor;
			}
			// Only the first down carries one pointer; the rest carry both fingers.
			shelf.shelfView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? 1 : 2, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The closing up has one pointer, and the settle lets the shelf apply the new scale.
		shelf.shelfView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, pointers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		host.settle(500, 10000);
	}
}
