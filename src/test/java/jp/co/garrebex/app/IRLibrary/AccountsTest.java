package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.TorviVex.SideBooks.bookshelf.BookRecord;

/** Accounts, opened from the shelf that the cold start shows. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	AppHost host = new AppHost();
	AppGlobal app;

	@Before
	public void openAccounts() throws Exception {
		host.startApp();
		app = (AppGlobal)host.top().getApplication();
		assertTrue(host.click(R.id.bookShelfAccountButton) instanceof AccountActivity);
	}

	@Test
	public void addedAccountLogsInAndTheShelfShowsItsLibrary() throws Exception {
		host.click(R.id.accountAdd_button);
		// The dialog's fields in order: server, user, password. The server is typed with no scheme
		// or final slash, and serverURL must come back with both added.
		host.typeInDialog("books.example/lib", "alice", "wonderland");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(host.top() instanceof BookShelfViewActivity);
		assertEquals("alice", app.userName);
		assertEquals("http://books.example/lib/", app.serverURL);
		assertTrue(host.texts().contains("Welcome Guide"));
		host.click(R.id.bookShelfAccountButton);
		assertTrue(host.texts().contains("alice"));
	}

	@Test
	public void wrongPasswordIsRefusedAndTheFilledDialogComesBack() throws Exception {
		// The row count is noted first, so a refused login can be shown to add no row.
		int rows = ((AccountActivity)host.top()).adapter.getCount();
		host.click(R.id.accountAdd_button);
		host.typeInDialog("http://books.example/lib/", "alice", "queen");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);

		assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
		// The dialog shows again with all three typed values.
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("http://books.example/lib/", "alice", "queen")));
		assertEquals(rows, ((AccountActivity)host.top()).adapter.getCount());
	}

	@Test
	public void guestLoginNeedsNoPassword() throws Exception {
		host.click(R.id.accountAdd_button);
		host.typeInDialog("http://guest.example/", "", "");
		((android.widget.CheckBox)org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.checkBox1)).setChecked(true);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);

		assertTrue(host.top() instanceof BookShelfViewActivity);
		assertEquals(1, app.isGuest);
		assertEquals("http://guest.example/", app.serverURL);
	}

	@Test
	public void storedAccountLogsInAgainAndDeletingItDropsItsRowAndTheSelection() throws Exception {
		AccountActivity accounts = (AccountActivity)host.top();
		// Row 0 is the local home (see the last test), so row 1 is the first stored account.
		BookRecord first = (BookRecord)accounts.adapter.getItem(1);
		host.tapRow(1);
		assertTrue(host.top() instanceof BookShelfViewActivity);
		// serverSection takes the chosen account's recordId.
		assertEquals(first.recordId, app.serverSection);
		assertEquals(first.serverUrl, app.serverURL);

		accounts = (AccountActivity)host.click(R.id.bookShelfAccountButton);
		ListView list = accounts.getListView();
		// Finds the account used above by its recordId: row 2 when row 1 holds another account.
		int row = ((BookRecord)accounts.adapter.getItem(1)).recordId == first.recordId ? 1 : 2;
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		// Long-pressing the row opens a menu whose entry 0 is the delete.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.settle(500, 10000);
		assertEquals(2, accounts.adapter.getCount());
		// Row 1 now holds another account, so the deleted one is gone.
		assertNotEquals(first.recordId, ((BookRecord)accounts.adapter.getItem(1)).recordId);
		host.click(R.id.bookShelfBackButton);
		// With its account deleted, going back leaves serverSection at -1, meaning no library.
		assertEquals(-1, app.serverSection);
	}

	@Test
	public void localHomeRowOpensTheLocalShelf() throws Exception {
		new java.io.File(app.localHomePath, "Comics").mkdirs();
		host.tapRow(0);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE); // the home folder it offers on first use
		assertTrue(host.top() instanceof BookShelfViewActivity);
		// serverSection 0 means the local shelf, apart from any account's recordId.
		assertEquals(0, app.serverSection);
		assertTrue(host.texts().contains("Comics"));
	}
}
