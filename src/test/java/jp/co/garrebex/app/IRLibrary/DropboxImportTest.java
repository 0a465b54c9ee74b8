/*
 * Tests importing a book from Dropbox into the local shelf. A temporary folder named by the
 * dropbox.root system property serves as the Dropbox root and holds a PDF under Books and a text
 * file. The shelf on server section 0 is built and loaded, and its Dropbox button's request is
 * captured. A DropboxActivity is built from that intent, one entry is checked and imported, and
 * the result is fed back so the shelf reloads with the new book.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

@RunWith(RobolectricTestRunner.class)
public class DropboxImportTest {

	@After
	public void tearDown() {
		// Clears the root so later tests in the same JVM do not pick up this temporary folder.
		System.clearProperty("dropbox.root");
	}

	@Test
	public void importCopiesTheChosenFileIntoTheShelf() throws Exception {
		File box = Files.createTempDirectory("dropbox").toFile();
		new File(box, "Books").mkdirs();
		// A real PDF is copied from the sample library so the shelf can list it. notes.txt is the
		// entry left unchecked, which must not be copied.
		Files.copy(new File("stubs/library/rack/welcome.pdf").toPath(), new File(box, "Books/welcome.pdf").toPath());
		Files.write(new File(box, "notes.txt").toPath(), "notes".getBytes());
		System.setProperty("dropbox.root", box.getPath());

		AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();
		// Section 0 is the local shelf, which starts empty here.
		app.selectServerSection(0);
		BookShelfViewActivity shelf = Robolectric.buildActivity(BookShelfViewActivity.class).setup().get();
		waitFor(shelf);
		assertTrue(shelf.items.isEmpty());

		// the shelf's Dropbox button
		shelf.findViewById(R.id.bookShelfDropboxButton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(shelf).getNextStartedActivityForResult();
		// 8000 is the request code the shelf's Dropbox request carries.
		assertEquals(8000, request.requestCode);

		DropboxActivity dropbox = Robolectric.buildActivity(DropboxActivity.class, request.intent).setup().get();
		ListView list = dropbox.getListView();
		// Entries are listed as paths from the root with a leading slash, with /Books/welcome.pdf
		// before /notes.txt.
		assertEquals("/Books/welcome.pdf", list.getItemAtPosition(0));
		assertEquals("/notes.txt", list.getItemAtPosition(1));
		list.setItemChecked(0, true);
		dropbox.findViewById(R.id.dropboxImportButton).performClick();

		assertTrue(dropbox.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dropbox).getResultCode());
		// The bookShelfPath extra is relative to localHomePath.
		String shelfPath = app.localHomePath + request.intent.getStringExtra("bookShelfPath");
		assertTrue(new File(shelfPath, "welcome.pdf").isFile());
		assertFalse(new File(shelfPath, "notes.txt").exists());

		// the shelf reloads and shows the imported book
		shadowOf(shelf).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(shelf);
		assertEquals(1, shelf.items.size());
		BookItem book = shelf.items.values().iterator().next();
		assertEquals("pdf", book.extension);
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 seconds, and idles the main looper each
	 * time so task results posted there run. It returns once fetchTask and loadTask are both null.
	 */
	private void waitFor(BookShelfViewActivity shelf) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shelf.fetchTask == null && shelf.loadTask == null) {
				return;
			}
			Thread.sleep(50);
		}
		fail("the shelf did not load");
	}
}
