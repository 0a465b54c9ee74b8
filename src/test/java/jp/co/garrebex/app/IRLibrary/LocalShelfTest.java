package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.content.Intent;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The local shelf: its home folder asked for on first use, the books put there, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LocalShelfTest {
	AppHost host = new AppHost();

	@Test
	public void firstUseAsksForTheHomeFolderAndBooksPutThereAppearOnTheShelf() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		AppGlobal app = shelf.app;
		host.click(R.id.bookShelfAccountButton);
		host.tapRow(0);
		assertTrue(host.texts().contains(shelf.getString(R.string.msg_localHome_Subject)));
		host.clickText(shelf.getString(R.string.btn_ok));
		host.shelfLoaded();
		assertEquals(0, app.serverSection);
		assertEquals(app.localHomePath, app.preferences.loadString("localHomePath", ""));
		assertTrue(shelf.items.isEmpty());

		// books put into the home folder appear when the user comes back to the shelf
		AppHost.putBooks(new File(app.localHomePath), "story.pdf", "Comics/c.zip");
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(shelf);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(shelf);
		host.shelfLoaded();
		assertEquals(Arrays.asList("Comics", "story"), AppHost.shelfNames(shelf));
		// Refresh also brings in what the folders hold
		host.click(R.id.bookShelfRefreshButton);
		host.shelfLoaded();
		assertEquals(1, AppHost.shelfItem(shelf, "Comics").itemCount);

		// asked once: the next time the local shelf opens straight away
		host.click(R.id.bookShelfAccountButton);
		host.tapRow(1);
		host.shelfLoaded();
		host.click(R.id.bookShelfAccountButton);
		host.tapRow(0);
		assertEquals(0, app.serverSection);
		assertFalse(host.texts().contains(shelf.getString(R.string.msg_localHome_Subject)));
	}

	@Test
	public void cancellingTheHomeFolderQuestionStaysOnTheLibrary() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		int library = shelf.app.serverSection;
		host.click(R.id.bookShelfAccountButton);
		host.tapRow(0);
		host.clickText(shelf.getString(R.string.btn_cancel));
		host.shelfLoaded();
		assertEquals(library, shelf.app.serverSection);
		assertEquals(Arrays.asList("Pictures", "Reports", "Welcome Guide"), AppHost.shelfNames(shelf));
		assertEquals("", shelf.app.preferences.loadString("localHomePath", ""));
	}

	@Test
	public void aFirstStartOnTheLocalShelfShowsTheTutorialWithTheHomeFolder() throws Exception {
		AppGlobal app = host.startShelf().app;
		// what the start does when it ends on the local shelf (AppStartLoginTask result 0, AppStartResultHandler)
		app.selectServerSection(0);
		app.preferences.saveString("localHomePath", app.localHomePath);
		host.start(BookShelfViewActivity.class, new Intent().putExtra("Tutorial_intLocal", 1));
		assertTrue(host.texts().contains(app.getString(R.string.msg_Tutorial_intLocal_msg).replace("%@", app.localHomePath)));
		host.clickText(app.getString(R.string.btn_ok));
		assertEquals(1, app.preferences.loadInt("Tutorial_intLocal", 0));
	}
}
