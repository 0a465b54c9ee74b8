package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.bookshelf.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The toolbar's screens with their request codes, and the shelf acting on what the bookmarks and
 * the global search hand back (accounts: AccountsTest, settings: SettingsTest, Dropbox:
 * DropboxImportTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfLaunchTest {
	AppHost host = new AppHost();

	@Test
	public void eachButtonAsksForItsScreenAndABookmarkOrASearchHandedBackIsActedOn() throws Exception {
		BookShelfViewActivity shelf = host.startShelf();
		Object[][] screens = { { R.id.bookShelfSearchButton, BookGlobalSearchActivity.class, 4000 },
				{ R.id.bookShelfBookmarkButton, BookMarkActivity.class, 3000 }, { R.id.bookShelfAccountButton, AccountActivity.class, 5000 },
				{ R.id.bookShelfSettingButton, SettingActivity.class, 9000 }, { R.id.bookShelfDropboxButton, DropboxActivity.class, 8000 },
				{ R.id.bookShelfInfoButton, AppInfoActivity.class, -1 } };
		for (Object[] screen : screens) {
			shelf.findViewById((Integer)screen[0]).performClick();
			IntentForResult request = host.settleUntilRequested((Class<? extends Activity>)screen[1], 5000);
			assertEquals(screen[2], request.requestCode);
		}

		// a bookmark chosen on the bookmarks screen opens its book at its page
		BookItem welcome = AppHost.shelfItem(shelf, "Welcome Guide");
		DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication(), shelf.app.databaseName);
		database.saveBookMark(shelf.app.serverSection, database.findScenarioId(shelf.app.serverSection, -1), welcome.bookId, 2, "2", "");
		host.click(R.id.bookShelfBookmarkButton);
		ListView bookmarks = ((BookMarkActivity)host.top()).getListView();
		bookmarks.performItemClick(null, 0, 0);
		IntentForResult request = host.settleUntilRequested(DocumentViewActivity.class, 30000);
		assertSame(shelf, host.top());
		assertEquals(2, ((BookItem)request.intent.getSerializableExtra("bookItemBean")).lastReadPage);

		// a book read from the global search: the shelf shows where its reading stands
		BookItem read = database.findFileInfoByBook(shelf.app.serverSection, welcome.bookId);
		read.lastReadPage = 3;
		database.upsertFileInfo(read);
		database.close();
		shadowOf(shelf).callOnActivityResult(4000, 0, null);
		host.click(R.id.bookShelfViewTypeButton);
		assertTrue(host.texts().contains("3/3P  0.0MB  pdf "));
	}
}
