/*
 * Checks refreshing the rack from a served library whose folder holds only a.zip at first. The
 * first test cancels a refresh with the back key while the library's answer is held on a socket of
 * the test. It then refreshes normally to get a and b, with b's cover and a determinate progress
 * dialog that has a cancel button. Last, it refreshes after http.proxyPort is set to 1 and expects
 * a failure toast with the shelf kept. The second test pauses and resumes the shelf to check when
 * the reload question is asked. After each test, the sample library is served again.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The rack loaded again from the library with its covers, and the background check for changes. */
@RunWith(RobolectricTestRunner.class)
public class RackRefreshTest {
	AppHost host = new AppHost();

	@After
	public void sampleLibraryAgain() throws Exception {
		// Serves stubs/library again, since serveLibraryOf replaced the library served by the
		// test.
		AppHost.serveLibrary(new File("stubs/library"));
	}

	@Test
	public void refreshLoadsTheRackAndItsCoversUnderProgressUnlessCancelledOrTheLibraryIsOut() throws Exception {
		File library = AppHost.serveLibraryOf("a.zip");
		BookShelfViewActivity shelf = host.startShelf();
		// b.zip is added after the shelf has loaded, so only a refresh can list it.
		Files.copy(new File(library, "rack/a.zip").toPath(), new File(library, "rack/b.zip").toPath());

		// the back key cancels while the rack loads: the library's answer is held on a socket of
		// the test's until the back press is made, and the shelf stays as it was
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The app's request goes to the held socket's port, so the test decides when, and
			// whether, it reaches the library.
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			shelf.findViewById(R.id.bookShelfRefreshButton).performClick();
			// Back is pressed on the progress dialog before any answer exists, so the load is
			// cancelled while in flight.
			shelf.progressDialog.onBackPressed();
			// The connection is accepted and relayed both ways to the real server only after the
			// cancel, so the answer arrives late.
			try (Socket app = held.accept(); Socket libraryServer = new Socket(InetAddress.getLoopbackAddress(), AppHost.server.port())) {
				relay(app, libraryServer);
				relay(libraryServer, app);
				// shelfLoaded waits for the load to end while the sockets are open; closing them
				// afterwards ends the relay threads.
				host.shelfLoaded();
			}
		}
		AppHost.startLibrary(library);
		// The cancelled load left the shelf as it was, with only a.
		assertEquals(Arrays.asList("a"), AppHost.shelfNames(shelf));

		host.click(R.id.bookShelfRefreshButton);
		host.shelfLoaded();
		assertEquals(Arrays.asList("a", "b"), AppHost.shelfNames(shelf));
		assertTrue(new File(AppHost.shelfItem(shelf, "b").sourcePath, "thumbs/cover.png").isFile());
		ProgressDialog covers = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Of the shown dialogs, the last determinate ProgressDialog is kept as the cover
			// progress.
			if (dialog instanceof ProgressDialog && !((ProgressDialog)dialog).isIndeterminate()) {
				covers = (ProgressDialog)dialog;
			}
		}
		// If no determinate ProgressDialog was shown, covers is null and this line fails.
		assertEquals(shelf.getString(R.string.btn_cancel), covers.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// the library out of reach
		System.setProperty("http.proxyPort", "1");
		host.click(R.id.bookShelfRefreshButton);
		host.shelfLoaded();
		assertEquals(shelf.getString(R.string.msg_Download_faled), ShadowToast.getTextOfLatestToast());
		// A failed refresh keeps both books the earlier refresh listed.
		assertEquals(Arrays.asList("a", "b"), AppHost.shelfNames(shelf));
	}

	@Test
	public void backOnTheShelfItOffersToReloadOnlyWhenTheLibrarysFolderChanged() throws Exception {
		File library = AppHost.serveLibraryOf("a.zip");
		BookShelfViewActivity shelf = host.startShelf();
		String question = shelf.getString(R.string.msg_reload_shelf);
		// Resuming with the folder unchanged must not ask.
		resume(shelf);
		assertFalse(host.texts().contains(question));
		System.setProperty("http.proxyPort", "1");
		// Resuming with the library out of reach must not ask either.
		resume(shelf);
		assertFalse(host.texts().contains(question));
		AppHost.startLibrary(library);

		// A new file in the library's rack folder is what must make the next resume ask.
		Files.copy(new File(library, "rack/a.zip").toPath(), new File(library, "rack/b.zip").toPath());
		resume(shelf);
		assertTrue(host.texts().contains(question));
		// Answering OK reloads the rack, which then lists b.
		host.clickText(shelf.getString(R.string.btn_ok));
		host.shelfLoaded();
		assertEquals(Arrays.asList("a", "b"), AppHost.shelfNames(shelf));
	}

	/**
	 * Copies one direction on its own thread until the stream ends; the IOException thrown when a
	 * socket closes ends the copy and is ignored.
	 */
	private static void relay(Socket from, Socket to) {
		new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException closed) {
			}
		}).start();
	}

	// the user leaves the shelf and comes back to it
	private void resume(BookShelfViewActivity shelf) throws InterruptedException {
		// Pause then resume, followed by waits for the shelf load and any check it triggers, so a
		// question can show before texts are read.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(shelf);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(shelf);
		host.shelfLoaded();
		host.settle(500, 5000);
	}
}
