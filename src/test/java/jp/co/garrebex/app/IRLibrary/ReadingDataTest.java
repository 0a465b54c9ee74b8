/*
 * Checks that opening a sixty-page PDF makes the reader show its top progress bar while it works,
 * and that the bar then leaves a data folder for the book. The book can come from the served
 * library or from the device's home folder. writeBook builds the book and openShowingProgress taps
 * it on a shelf and follows the bar to its end. Each test then lists and reads the folder named by
 * the reader's bookItem.sourcePath. setUp pauses the choreographer so that frames advance only as
 * the test runs the main looper.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.TorviVex.SideBooks.DocumentView.ProgressBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** What the reader fetches or builds in the background for reading a book: outline, labels, links, texts, thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class ReadingDataTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() {
		ShadowChoreographer.setPaused(true);
	}

	// The entries are sorted because File.list gives no fixed order and assertArrayEquals compares
	// position by position. A missing folder makes list return null, and the sort then throws.
	private static String[] files(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** Sixty pages, the first "page 1 of 60" and so on, with two outline entries. */
	private static void writeBook(File file) throws Exception {
		// Page i holds "page (i+1) of 60", so i = 59 gives "page 60 of 60", the text later looked
		// for in text/000060.txt.
		String[] pages = new String[60];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = "page " + (i + 1) + " of 60";
		}
		// The two trailing strings become the outline entries. "End@60" is the one the tests find
		// in index.xml as <string>End</string>.
		AppHost.writePdf(file, pages, "Start@1", "End@60");
	}

	/** Opens the shelf's book; the reader's top bar shows the work going on, then fills up and goes. */
	private DocumentViewActivity openShowingProgress(BookShelfViewActivity shelf, String name) throws Exception {
		shelf.onItemTapped(AppHost.shelfItem(shelf, name));
		// Waits up to 30000 for the reader to be on top with either its book loader or its page
		// loader at status 1. Only then is there work for the bar to show.
		assertTrue(host.settleUntil(() -> host.top() instanceof DocumentViewActivity
				&& (((DocumentViewActivity)host.top()).bookLoader.status == 1 || ((DocumentViewActivity)host.top()).pageLoader.status == 1), 30000));
		DocumentViewActivity reader = (DocumentViewActivity)host.top();
		ProgressBarView bar = reader.documentView.headerBarView;
		// the bar is first looked at a second after the work starts
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// One second in, the bar must still be visible and below 100. A load that finished before
		// this would fail here.
		assertTrue(bar.getVisibility() == View.VISIBLE && bar.value < 100);
		// Done means the bar is hidden and at exactly 100, and it may take up to 60000 to get
		// there.
		assertTrue(host.settleUntil(() -> bar.getVisibility() != View.VISIBLE && bar.value == 100, 60000));
		return reader;
	}

	@Test
	public void libraryBookFetchesItsReadingDataWithProgress() throws Exception {
		writeBook(new File(AppHost.serveLibraryOf(), "rack/atlas.pdf"));
		DocumentViewActivity reader = openShowingProgress(host.startShelf(), "atlas");
		File data = new File(reader.bookItem.sourcePath);
		// The five names are compared in sorted order, so any extra or missing entry fails the
		// test.
		assertArrayEquals(new String[] { "index.xml", "linkannot.txt", "nombre.txt", "text", "thumbs" }, files(data));
		// One text file per page: 60 pages give 60 files, numbered with six digits, as 000060.txt
		// is for page 60.
		assertEquals(60, new File(data, "text").list().length);
		// 61 thumbnails are the 60 page images plus one more, which the device test shows to be
		// cover.png.
		assertEquals(61, new File(data, "thumbs").list().length);
		assertTrue(read(new File(data, "text/000060.txt")).contains("page 60 of 60"));
		assertTrue(read(new File(data, "index.xml")).contains("<string>End</string>"));
	}

	@Test
	public void deviceBookGetsItsCacheBuilt() throws Exception {
		// The same book is placed in the device's home folder, so it is opened from the local
		// shelf and not fetched from the library.
		writeBook(new File(AppHost.localHome(), "atlas.pdf"));
		DocumentViewActivity reader = openShowingProgress(host.startLocalShelf(), "atlas");
		File data = new File(reader.bookItem.sourcePath);
		assertTrue(read(new File(data, "index.xml")).contains("<string>End</string>"));
		assertTrue(read(new File(data, "text/000060.txt")).contains("page 60 of 60"));
		// the pages' thumbnails and the cover
		assertEquals(61, new File(data, "thumbs").list().length);
		assertTrue(new File(data, "thumbs/cover.png").isFile());
	}
}
