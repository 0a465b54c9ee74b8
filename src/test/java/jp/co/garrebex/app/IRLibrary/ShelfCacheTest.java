/*
 * Plants a one-byte page file for one book in the app's cache root and clears that book's cache
 * from its item menu. Only that book's folder and page file go; Reports keeps its folder. The
 * options menu then clears every cache, and each clear must show the completion toast.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A book's cache cleared from its item menu, every cache from the options menu (the Menu button). */
@RunWith(RobolectricTestRunner.class)
public class ShelfCacheTest {
	AppHost host = new AppHost();

	@Test
	public void aBooksCacheAndThenEveryCacheAreCleared() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		BookItem welcome = AppHost.shelfItem(shelf, "Welcome Guide");
		// The page file is named with the book's id and a six-digit page number, which ties it to
		// that book's cache.
		File page = new File(shelf.app.cacheRootPath, welcome.bookId + "_000001.jpg");
		Files.write(page.toPath(), new byte[1]);
		File reports = new File(AppHost.shelfItem(shelf, "Reports").sourcePath);
		assertTrue(new File(welcome.sourcePath).isDirectory() && reports.isDirectory());

		// A touch with 700, where taps elsewhere pass 0, brings up the item menu holding Clear
		// cache.
		AppHost.touch(AppHost.shelfIcon(shelf, "Welcome Guide"), 700);
		host.settle(500, 5000);
		host.clickText(shelf.getString(R.string.menu_clearCache));
		host.settleUntil(() -> !new File(welcome.sourcePath).exists(), 10000);
		assertFalse(page.exists());
		assertTrue(reports.isDirectory());
		assertEquals(shelf.getString(R.string.msg_complete_clear_cache), ShadowToast.getTextOfLatestToast());

		// Reset so that the check that follows sees the second clear's toast and not the first
		// one's.
		ShadowToast.reset();
		host.click(R.id.bookShelfMenuButton);
		host.clickText(shelf.getString(R.string.menu_clearCache));
		host.settleUntil(() -> !reports.exists(), 10000);
		assertEquals(shelf.getString(R.string.msg_complete_clear_cache), ShadowToast.getTextOfLatestToast());
	}
}
