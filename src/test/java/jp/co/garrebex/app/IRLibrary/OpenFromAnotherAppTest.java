/*
 * Checks how the app treats VIEW intents sent by other apps, using Robolectric, the AppHost helper
 * and the stub library, which is started again before each test. A local PDF is launched through
 * AppStartActivity and must end on the shelf. Its import is then driven directly through
 * importFile, findBook and openItem so the viewer intent can be read. A content URI is imported
 * the same way and must open the video viewer. An http file link must be downloaded and opened as
 * a local book, or end with a failure toast when the file is absent.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/** VIEW intents from other apps: a local file or content URI, and a plain http file link. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromAnotherAppTest {
	/**
	 * host drives the activities and loopers, and app is the Robolectric application cast to
	 * AppGlobal, whose import and lookup methods the tests call directly.
	 */
	final AppHost host = new AppHost();
	final AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Serving the stub library afresh gives each test the same rack and login answers,
		// whatever the test before it changed.
		AppHost.startLibrary(new File("stubs/library"));
	}

	@Test
	public void localFileIsImportedAndOpened() throws Exception {
		// The PDF is copied into the cache dir, outside the library, so the URI points at a
		// readable file that is not already a book.
		File pdf = new File(app.getCacheDir(), "given.pdf");
		Files.copy(new File("stubs/library/rack/welcome.pdf").toPath(), pdf.toPath());
		Intent intent = AppHost.view(Uri.fromFile(pdf).toString(), "application/pdf");
		// edition 2020 logs in to its library (rc 1 or 2) and shows the shelf; the file is imported
		// only when the start ends in the local shelf (rc 0, editions 1000/1010)
		host.start(AppStartActivity.class, intent);
		// Lets the start sequence run until things settle, so the top activity read next is the
		// final one.
		host.settle(1500, 30000);
		assertTrue(host.top() instanceof BookShelfViewActivity);

		// the import chain of AppStartLoginTask and AppStartResultHandler
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, intent).create().get();
		// The start above does not import, so the import chain is called here and openItem's
		// result is taken from the application's next started activity.
		start.openItem(app.findBook(app.importFile(intent.getData(), intent.getType())));
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(DocumentViewActivity.class.getName(), viewer.getComponent().getClassName());
		BookItem book = (BookItem)viewer.getSerializableExtra("bookItemBean");
		// Equal lengths show the whole file was copied into the book's directory under its own
		// name.
		assertEquals(pdf.length(), new File(book.directory, "given.pdf").length());
		// The imported book is placed in the local home, not left in the cache dir it came from.
		assertEquals(app.localHomePath, book.directory);
	}

	@Test
	public void contentVideoOpensInTheVideoViewer() throws Exception {
		Uri uri = Uri.parse("content://media/external/video/media/7");
		// The resolver serves eight bytes for the URI, and mp4 is mapped to video/mp4 so the type
		// can be matched by extension.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, AppHost.view(uri.toString(), "video/mp4")).create().get();
		start.openItem(app.findBook(app.importFile(uri, "video/mp4")));
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), viewer.getComponent().getClassName());
		// The import is saved as import.mp4 in the local home, and its 8 bytes match what the
		// resolver served.
		assertEquals(8, new File(app.localHomePath, "import.mp4").length());
	}

	@Test
	public void fileLinkIsDownloadedAndOpened() throws Exception {
		String url = "http://books.example/ir-en/files/57b743d1471137d3/57b743d1471137d3.pdf";
		// With a null type, the app must tell from the URL alone that this is a file to download.
		host.start(AppStartActivity.class, AppHost.view(url, null));
		Intent viewer = host.settleUntilStarted(DocumentViewActivity.class, 30000);
		BookItem book = (BookItem)viewer.getSerializableExtra("bookItemBean");
		// The saved fileName.pdf must match the stub rack's welcome.pdf in length, so the download
		// was complete.
		assertEquals(new File("stubs/library/rack/welcome.pdf").length(), new File(book.directory, book.fileName + ".pdf").length());
		assertEquals(1, book.isLocal);
	}

	@Test
	public void missingFileLinkSaysTheDownloadFailed() throws Exception {
		AppStartActivity start = host.start(AppStartActivity.class, AppHost.view("http://books.example/ir-en/files/none/none.pdf", null));
		host.settle(1000, 30000);
		// On a failed download the start activity finishes, no activity is left on top, and the
		// toast shows msg_Download_faled.
		assertTrue(start.isFinishing());
		assertNull(host.top());
		assertEquals(app.getString(R.string.msg_Download_faled), ShadowToast.getTextOfLatestToast());
	}
}
