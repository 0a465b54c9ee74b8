/*
 * Tests a library book with an open mode of 2, a CBR, which is downloaded when a library link asks
 * for it. The download library is served, the app starts and lists it, and a link with the book's
 * plain id is opened. The test then waits for the reader's intent and checks that the whole file
 * arrived in the book's directory.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/** A book the library has no page images of (a CBR) is downloaded by ItemDownloadTask, then opened. */
@RunWith(RobolectricTestRunner.class)
public class ItemDownloadTest {
	/**
	 * The library served here; rack/comic.cbr is its book.
	 */
	static final File LIBRARY = new File("src/test/resources/downloadlibrary");

	@After
	public void tearDown() throws Exception {
		AppHost.serveLibrary(new File("stubs/library"));
	}

	@Test
	public void linkedBookIsDownloadedThenOpened() throws Exception {
		AppHost.serveLibrary(LIBRARY);
		AppHost host = new AppHost();
		AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();
		BookItem comic = ((BookShelfViewActivity)host.startApp()).items.values().iterator().next();
		// The test relies on this book having open mode 2.
		assertEquals(2, app.getOpenMode(comic));

		host.start(AppStartActivity.class, AppHost.libraryLink("http://books.example/ir-en/", "&file=" + comic.bookId + "&plainid=true"));
		Intent viewer = host.settleUntilStarted(DocumentViewActivity.class, 30000);
		BookItem book = (BookItem)viewer.getSerializableExtra("bookItemBean");
		assertFalse(book.isDownloaded);
		// The copy stored as the book id plus ".cbr" must have the library file's byte length, so
		// the whole file was downloaded.
		assertEquals(new File(LIBRARY, "rack/comic.cbr").length(), new File(book.directory, comic.bookId + ".cbr").length());
	}
}
