package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A library book without page images, downloaded before it opens, the item menu's flag that opens
 * it without the download, and the book's info fetched first (PdfInfoLoader).
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
	AppHost host = new AppHost();
	File library;

	@Before
	public void libraryWithABookWithoutPageImages() throws Exception {
		library = AppHost.serveLibraryOf("a.zip");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(library, "rack/notes.zip")));
		zip.putNextEntry(new ZipEntry("notes.txt"));
		zip.write("notes".getBytes());
		zip.close();
	}

	@After
	public void sampleLibraryAgain() throws Exception {
		AppHost.serveLibrary(new File("stubs/library"));
	}

	@Test
	public void theBookIsDownloadedThenOpensFromTheDeviceUnlessFlaggedToOpenWithoutTheDownload() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		BookItem notes = AppHost.shelfItem(shelf, "notes");
		File file = new File(notes.directory, notes.fileName + ".zip");
		flag(shelf, R.string.menu_openStreaming);
		assertTrue(open(shelf, "notes").isDownloaded);
		assertFalse(file.exists());

		flag(shelf, R.string.menu_openDownloaded);
		assertFalse(open(shelf, "notes").isDownloaded);
		assertTrue(file.isFile());
	}

	@Test
	public void aFailedDownloadOrABookGoneFromTheLibraryIsReportedAndNothingOpens() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		// a file stands where the book's folder goes: the download cannot be stored
		File folder = new File(AppHost.shelfItem(shelf, "notes").directory);
		folder.getParentFile().mkdirs();
		Files.write(folder.toPath(), new byte[0]);
		assertNull(open(shelf, "notes"));
		assertEquals(shelf.getString(R.string.msg_Download_faled), ShadowToast.getTextOfLatestToast());

		new File(library, "rack/a.zip").delete();
		assertNull(open(shelf, "a"));
		assertEquals(shelf.getString(R.string.msg_ThisContentDoesNotExist), ShadowToast.getTextOfLatestToast());
	}

	// taps the book; the book the viewer is asked to open, or null
	private BookItem open(BookShelfViewActivity shelf, String name) throws InterruptedException {
		AppHost.touch(AppHost.shelfIcon(shelf, name), 0);
		org.robolectric.shadows.ShadowActivity.IntentForResult request = host.settleUntilRequested(DocumentViewActivity.class, 10000);
		return request == null ? null : (BookItem)request.intent.getSerializableExtra("bookItemBean");
	}

	// the item menu's entry for the flag, confirmed
	private void flag(BookShelfViewActivity shelf, int entry) throws InterruptedException {
		AppHost.touch(AppHost.shelfIcon(shelf, "notes"), 700);
		host.settle(500, 5000);
		host.clickText(shelf.getString(entry));
		host.clickText(shelf.getString(R.string.btn_ok));
	}
}
