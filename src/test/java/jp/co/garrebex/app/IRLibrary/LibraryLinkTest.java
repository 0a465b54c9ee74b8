/*
 * Tests library links opened through AppStartActivity against the library that startApp lists.
 * Links name a book or folder either encrypted with encryptString or plain with plainid=true. The
 * tests cover opening a book at a page, opening a folder as the shelf's top, reaching a book or
 * folder the shelf has not listed, a book that does not exist, a stored account, and a refused
 * login retried through the login dialog. Each result is read from the started intent, the
 * activity stack, toasts or AppGlobal fields.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/**
 * Library links (UriQueryParams) to the library the app started on: a book at its page, a folder,
 * a missing book, a refused login and the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLinkTest {
	/**
	 * Base URL of the served library; AppHost.libraryLink appends each test's query to it.
	 */
	static final String LIBRARY = "http://books.example/ir-en/";
	static final String WELCOME = "57b743d1471137d3";
	/**
	 * Plain ids; a link carries them through encryptString unless it adds plainid=true.
	 */
	static final String REPORTS = "88bc3fe3daddee13";
	// Reports/2024 and its book, which the shelf has not listed
	static final String YEAR = "09808d08c68dcc44";
	static final String ANNUAL_REPORT = "4adf048eb446b436";
	/**
	 * JUnit makes a new test object for each test, so every test gets a new host.
	 */
	final AppHost host = new AppHost();
	final AppGlobal app = (AppGlobal)RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// the shelf has listed the library's books
		host.startApp();
	}

	/**
	 * Builds a link from the query and starts AppStartActivity on it, returning that activity.
	 */
	private AppStartActivity open(String query) throws Exception {
		return host.start(AppStartActivity.class, AppHost.libraryLink(LIBRARY, query));
	}

	@Test
	public void bookLinkOpensTheBookAtItsPage() throws Exception {
		// The book id is encrypted and the page is 3, which shows up as the book's lastReadPage.
		open("&file=" + app.encryptString(WELCOME) + "&page=3");
		Intent viewer = host.settleUntilStarted(DocumentViewActivity.class, 30000);
		BookItem book = (BookItem)viewer.getSerializableExtra("bookItemBean");
		assertEquals(WELCOME, book.bookId);
		assertEquals(3, book.lastReadPage);
		assertTrue(book.isDownloaded);
	}

	@Test
	public void bookLinkWithAnEmptyPageOpensTheBook() throws Exception {
		// An empty page value still opens the book.
		open("&file=" + app.encryptString(WELCOME) + "&page=");
		Intent viewer = host.settleUntilStarted(DocumentViewActivity.class, 30000);
		assertEquals(WELCOME, ((BookItem)viewer.getSerializableExtra("bookItemBean")).bookId);
	}

	@Test
	public void folderLinkOpensTheFolderAsTheShelfTop() throws Exception {
		open("&folder=" + app.encryptString(REPORTS));
		host.settle(1500, 30000);
		Activity shelf = host.top();
		// isTempRoot marks the folder as opened as the shelf's top rather than reached from the
		// root.
		assertEquals(REPORTS, shelf.getIntent().getStringExtra("currentFolderID"));
		assertTrue(shelf.getIntent().getBooleanExtra("isTempRoot", false));
		assertTrue(host.texts().contains("2024"));
	}

	@Test
	public void linkToABookTheShelfHasNotListedOpensIt() throws Exception {
		open("&file=" + ANNUAL_REPORT + "&plainid=true&page=2");
		BookItem book = (BookItem)host.settleUntilStarted(DocumentViewActivity.class, 30000).getSerializableExtra("bookItemBean");
		assertEquals(ANNUAL_REPORT, book.bookId);
		assertEquals(2, book.lastReadPage);
		// it is stored under its folder, where the shelf finds it
		assertEquals(YEAR, app.findBook(ANNUAL_REPORT).folderId);
	}

	@Test
	public void plainFolderLinkOpensTheFolder() throws Exception {
		open("&folder=" + REPORTS + "&plainid=true");
		host.settle(1500, 30000);
		assertEquals(REPORTS, host.top().getIntent().getStringExtra("currentFolderID"));
	}

	@Test
	public void linkToAFolderTheShelfHasNotListedOpensIt() throws Exception {
		open("&folder=" + YEAR + "&plainid=true");
		host.settle(1500, 30000);
		assertEquals(YEAR, host.top().getIntent().getStringExtra("currentFolderID"));
		// The folder's shelf lists just its one book.
		assertEquals(Arrays.asList("Annual Report 2024"), AppHost.shelfNames((BookShelfViewActivity)host.top()));
	}

	@Test
	public void missingBookSaysSo() throws Exception {
		// An id no book has, passed plainly.
		AppStartActivity start = open("&file=0000000000000000&plainid=true");
		host.settle(1000, 30000);
		assertTrue(start.isFinishing());
		assertEquals(app.getString(R.string.msg_ThisContentDoesNotExist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedAccountNeedsNoPasswordInTheLink() throws Exception {
		// The first link stores the account with its password; the second names only the user and
		// must reuse the stored password.
		open("&user=reader&pass=" + app.encryptString("secret"));
		host.settle(1500, 30000);
		open("&user=reader");
		host.settle(1500, 30000);
		// One shelf from startApp and one from each link makes three.
		assertEquals(3, host.stack.stream().filter(a -> a instanceof BookShelfViewActivity).count());
		assertEquals("secret", app.userPass);
	}

	@Test
	public void loginDialogTakesTheRightPassword() throws Exception {
		AppStartActivity start = open("&user=reader&pass=" + app.encryptString("wrong"));
		host.settle(1000, 30000);
		// edition 2020 ends a refused link login; editions 1000/1010 show the login dialog there
		assertTrue(start.isFinishing());
		assertEquals(app.getString(R.string.msg_Download_faled), ShadowToast.getTextOfLatestToast());
		UriQueryParams link = start.intentLink;
		// Opens the login dialog by hand with the link's values, decrypting the stored password
		// first.
		start.showLoginDialog(link.server, link.user, app.decryptString(link.password), link.guestFlag, link.showTitle);
		assertTrue(host.texts().contains("reader"));

		// The dialog's three fields are server, user and password.
		host.typeInDialog(LIBRARY, "reader", "oops");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// A wrong password gives a toast and keeps the dialog up with the user name in it.
		assertEquals(app.getString(R.string.msg_account_loginfailed), ShadowToast.getTextOfLatestToast());
		assertTrue(host.texts().contains("reader"));

		host.typeInDialog(LIBRARY, "reader", "secret");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// With the right password the shelf opens and the account is stored in AppGlobal.
		host.settle(1500, 30000);
		assertTrue(host.top() instanceof BookShelfViewActivity);
		assertEquals("reader", app.userName);
		assertEquals("secret", app.userPass);
	}
}
