/*
 * Tests bookmarks on two local books: guide with three pages and notes with two. Each test starts
 * with guide open in the reader and drives the app through AppHost drags, clicks and list taps.
 * The tests cover marking a page, the row's text, label and thumbnail, jumping back to the mark,
 * deleting it, and marking the same page twice. They also cover a mark that opens another book,
 * the shelf's list of all marks, page names read from a nombre.txt file, and a mark whose book no
 * longer exists.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bookmarks from the reader and from the shelf, on two books of the local shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.Surface.class, AppHost.GLSurface.class})
public class BookmarkTest {
	AppHost host = new AppHost();
	// The reader currently open; tests that switch books reassign it to the new reader.
	DocumentViewActivity reader;

	@Before
	public void openGuide() throws Exception {
		AppHost.writePdf(new File(AppHost.localHome(), "guide.pdf"), new String[] {"Guide\nfirst page", "Second page\nthe middle", "Third page\nthe end"});
		AppHost.writePdf(new File(AppHost.localHome(), "notes.pdf"), new String[] {"Notes one", "Notes two"});
		host.startApp();
		reader = host.openBook(host.openLocalShelf(), "guide");
	}

	// SeekBar positions count from 0, so page 2 is position 1. The bookmark list's add button then
	// marks the reader's current page and leaves the bookmark list on top.
	private void markPage(int page) throws Exception {
		host.drag((SeekBar)reader.findViewById(R.id.seekBar), page - 1);
		host.click(R.id.view_button_bookmark);
		host.click(R.id.bookMarkview_button_additem);
	}

	@Test
	public void markThePageSeeItWithItsThumbnailJumpToItAndDeleteIt() throws Exception {
		markPage(2);
		BookMarkActivity marks = (BookMarkActivity)host.top();
		// The row shows the book name, the page text with its line break turned into a space plus
		// a trailing space, and the page label "2P".
		assertTrue(host.texts().containsAll(Arrays.asList("guide", "Second page the middle ", "2P")));
		// A null cachedShadow means the adapter drew the row from the page's thumbnail rather than
		// the placeholder.
		assertNull("the row shows the page's thumbnail, not the placeholder", ((ThumbnailListAdapter)marks.getListAdapter()).cachedShadow);

		host.click(R.id.bookMarkview_button_back);
		host.focus();
		host.drag((SeekBar)reader.findViewById(R.id.seekBar), 2);
		// "3/3" shows that dragging to position 2 reached the last page, away from the marked
		// page.
		assertTrue(host.texts().contains("3/3"));
		host.click(R.id.view_button_bookmark);
		host.tapRow(0);
		host.focus();
		// Tapping the mark brings back the same reader instance, now on page 2, instead of
		// starting a new one.
		assertSame(reader, host.top());
		assertTrue(host.texts().contains("2/3"));

		host.click(R.id.view_button_bookmark);
		host.longPressRow(0);
		host.dialogItem(0);
		assertEquals(0, ((BookMarkActivity)host.top()).getListView().getCount());
	}

	@Test
	public void theSamePageIsMarkedOnceAndTheMenusCancelKeepsTheMark() throws Exception {
		markPage(2);
		// Adding again on the already marked page adds no second row.
		host.click(R.id.bookMarkview_button_additem);
		ListView list = ((BookMarkActivity)host.top()).getListView();
		assertEquals(1, list.getCount());
		host.longPressRow(0);
		// Item 1 of the mark's menu cancels and leaves the mark; item 0 was the delete used in the
		// previous test.
		host.dialogItem(1);
		assertEquals(1, list.getCount());
	}

	@Test
	public void aMarkInAnotherBookClosesThisOneAndTheShelfOpensThatBookAtItsPage() throws Exception {
		host.click(R.id.view_button_bookshelf);
		reader = host.openBook((BookShelfViewActivity)host.focus(), "notes");
		markPage(2);
		host.click(R.id.bookMarkview_button_back);
		host.click(R.id.view_button_bookshelf);
		reader = host.openBook((BookShelfViewActivity)host.focus(), "guide");
		host.click(R.id.view_button_bookmark);
		host.tapRow(0);
		DocumentViewActivity notes = (DocumentViewActivity)host.focus();
		// Three activities on the stack after opening notes from a mark shows that guide's reader
		// did not stay underneath the new one.
		assertEquals(3, host.stack.size());
		assertEquals("notes", notes.bookItem.viewName);
		// The page is reached asynchronously, so the test waits up to 20 seconds for "2/2".
		assertTrue(host.settleUntil(() -> host.texts().contains("2/2"), 20000));
	}

	@Test
	public void theShelfsListOfAllMarksOpensTheMarkedBookAtItsPage() throws Exception {
		markPage(3);
		host.click(R.id.bookMarkview_button_back);
		host.click(R.id.view_button_bookshelf);
		host.focus();
		host.click(R.id.bookShelfBookmarkButton);
		// Opened from the shelf, the list hides its add button, since no reader page is there to
		// mark.
		assertEquals(View.GONE, host.top().findViewById(R.id.bookMarkview_button_additem).getVisibility());
		host.tapRow(0);
		DocumentViewActivity guide = (DocumentViewActivity)host.focus();
		assertEquals("guide", guide.bookItem.viewName);
		assertTrue(host.settleUntil(() -> host.texts().contains("3/3"), 20000));
	}

	@Test
	public void pageNamesEndingInABlankLineNameTheMarkedPage() throws Exception {
		// nombre.txt sits in the book's source folder and holds tab-separated page number and name
		// lines, here ending in a blank line. The book is reopened so the name is read.
		Files.write(new File(reader.bookItem.sourcePath, "nombre.txt").toPath(), "2\tIntro\n\n".getBytes());
		host.click(R.id.view_button_bookshelf);
		reader = host.openBook((BookShelfViewActivity)host.focus(), "guide");
		markPage(2);
		assertTrue(host.texts().contains("Intro"));
	}

	@Test
	public void aMarkWhoseBookIsGoneIsListedUnderItsPage() throws Exception {
		markPage(2);
		BookMarkActivity marks = (BookMarkActivity)host.top();
		AppGlobal app = (AppGlobal)marks.getApplication();
		// Writes a mark straight into the database with a book id that matches no book, page 1,
		// label "1P" and name "gone". reloadBookmarks rereads the marks and settle lets the list
		// show them.
		new DatabaseHelper(app, app.databaseName).saveBookMark(app.serverSection, app.scenarioId, "0000000000000000", 1, "1P", "gone");
		marks.reloadBookmarks();
		host.settle(300, 5000);
		assertTrue(host.texts().containsAll(Arrays.asList("gone", "1P")));
	}
}
