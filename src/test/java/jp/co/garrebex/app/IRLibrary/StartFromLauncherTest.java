/*
 * Cold-starts the app through AppHost against the served library and reads the outcome off the
 * AppGlobal application object. It checks the shelf activity, the unpacked cmaps folder, the
 * server URL and the user name. The last test runs a start whose login is refused.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import libraryserver.LibraryServer;

/** Cold start from the launcher: cmaps unpacked, guest login to the edition's library, its shelf. */
@RunWith(RobolectricTestRunner.class)
public class StartFromLauncherTest {
	final AppHost host = new AppHost();
	/**
	 * This is the application object the started activities share, so its fields show the app's
	 * state after startApp.
	 */
	final AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensTheLibraryShelf() throws Exception {
		Activity shelf = host.startApp();
		assertTrue(shelf instanceof BookShelfViewActivity);
		assertFalse(shelf.getIntent().getBooleanExtra("fromAnotherTask", true));
		assertEquals(3, new File(app.cmapsPath).list().length);
		// edition 2020 logs in to both libraries and takes the English one outside Japanese
		assertEquals("http://books.example/ir-en/", app.serverURL);
		assertEquals("GUEST", app.userName);
		assertTrue(host.texts().contains("Welcome Guide"));
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseTakesTheJapaneseLibrary() throws Exception {
		host.startApp();
		assertEquals("http://books.example/ir-jp/", app.serverURL);
	}

	@Test
	public void aFullCmapsFolderIsEmptiedAndUnpackedAgain() throws Exception {
		// Five stray files beforehand and exactly 3 after the start show that the folder was
		// emptied first; unpacking on top of them would leave 8.
		for (int i = 0; i < 5; i++) {
			new File(app.cmapsPath).mkdirs();
			new File(app.cmapsPath, "old" + i).createNewFile();
		}
		host.startApp();
		assertEquals(3, new File(app.cmapsPath).list().length);
	}

	@Test
	public void refusedLoginEndsTheStart() throws Exception {
		// a library that lets no guest in
		AppHost.startLibrary(new File("stubs/library"));
		// This folder holds only an empty rack and, unlike stubs/library, no accounts.txt.
		File folder = Files.createTempDirectory("closed").toFile();
		new File(folder, "rack").mkdir();
		LibraryServer closed = LibraryServer.start(folder, 0);
		// The JVM's http.proxyPort is pointed at this server for the start below.
		System.setProperty("http.proxyPort", String.valueOf(closed.port()));
		try {
			Activity start = host.start(AppStartActivity.class, new Intent(Intent.ACTION_MAIN));
			host.settle(1000, 30000);
			assertTrue(start.isFinishing());
			assertNull(host.top());
			assertEquals(app.getString(R.string.msg_Download_faled), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stops the closed server and starts the sample library again, whether the assertions
			// passed or not.
			closed.stop();
			AppHost.startLibrary(new File("stubs/library"));
		}
	}
}
