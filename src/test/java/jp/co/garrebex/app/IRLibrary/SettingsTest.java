/*
 * Drives the app's settings screen, which setUp opens from the shelf's Settings button before each
 * test. Rows are found by their titles through three helpers: choose picks an entry from a row's
 * list dialog, rename types into a row's text dialog and confirms, and pref returns the Preference
 * behind a row. The tests check that values are kept after the screen is reopened and that
 * defaults reach a book opened for the first time. They also cover the app lock's two-step
 * password, the home folder picker and renaming books and folders.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Environment;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

/** The app's settings, opened from the shelf's Settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	AppHost host = new AppHost();
	/**
	 * Set in setUp from the top activity, so tests can read preferences and paths after the
	 * settings screen is open.
	 */
	AppGlobal app;

	@Before
	public void openSettings() throws Exception {
		host.startApp();
		app = (AppGlobal)host.top().getApplication();
		// The click must land on the settings screen; every test relies on it being on top.
		assertTrue(host.click(R.id.bookShelfSettingButton) instanceof SettingActivity);
	}

	@Test
	public void eachRowChangesItsSettingWhichIsKept() throws Exception {
		SettingActivity settings = (SettingActivity)host.top();
		ListView list = settings.getListView();
		// Builds the Brightness row's view from the adapter at that row's position, so its
		// checkbox and seek bar can be driven directly.
		View brightness = list.getAdapter().getView(host.row("Brightness"), null, list);
		((CheckBox)brightness.findViewById(R.id.seekBarPrefCheckBox)).performClick();
		((SeekBar)brightness.findViewById(R.id.seekBar)).setProgress(40);
		// A progress of 40 shows up at once as a window brightness of 0.4 on the settings screen
		// itself.
		assertEquals(0.4f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
		// Entry 4 is the one whose summary later reads "White".
		choose("Background color", 4);
		// Each switch row is tapped once. The checks below expect Rotation lock and Show status
		// bar on, and Position map and Show links off.
		host.tapRow(host.row("Rotation lock"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
		host.tapRow(host.row("Show status bar"));
		host.tapRow(host.row("Position map"));
		host.tapRow(host.row("Show links"));
		choose("Reading direction", 1);
		choose("Page gap", 1);
		choose("Two-page spread", 1);
		choose("Cover page", 1);
		choose("Page turn", 1);
		choose("Scrolling", 1);

		// kept: the screen opened again shows them and applies the rotation lock and the brightness
		host.click(R.id.button_back);
		// Back then Settings again builds a fresh screen. What it shows can only come from what
		// was stored.
		host.click(R.id.bookShelfSettingButton);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
		assertEquals(0.4f, host.top().getWindow().getAttributes().screenBrightness, 0.001f);
		// The default passed is true, so reading false proves that a false was stored.
		assertFalse(app.preferences.loadBoolean("brightnessUseDevice", true));
		assertTrue(host.texts().contains("40"));
		// Pairs each row with the summary its chosen entry must show, such as entry 1 of Reading
		// direction reading "Right to left".
		String[][] summaries = { { "Background color", "White" }, { "Reading direction", "Right to left" }, { "Page gap", "Narrow" },
				{ "Two-page spread", "Off" }, { "Cover page", "No cover" }, { "Page turn", "Slide" }, { "Scrolling", "Free scroll" } };
		for (String[] row : summaries) {
			assertEquals(row[1], String.valueOf(((Preference)pref(row[0])).getSummary()));
		}
		for (String title : new String[] { "Rotation lock", "Show status bar" }) {
			assertTrue(title, ((SwitchPreference)pref(title)).isChecked());
		}
		for (String title : new String[] { "Position map", "Show links" }) {
			assertFalse(title, ((SwitchPreference)pref(title)).isChecked());
		}
	}

	@Test
	public void defaultsApplyToABookTheReaderOpensForTheFirstTime() throws Exception {
		// Entry 0 of Background color turns out black, as the reader's color is checked below.
		choose("Background color", 0);
		// Entry 1 of Two-page spread and of Page turn appear on the book as doublePage 0 and
		// curlMode 0.
		choose("Two-page spread", 1);
		choose("Page turn", 1);
		// A fresh copy under a new name is a book the reader has never opened, so the defaults
		// apply to it.
		Files.copy(new File("stubs/library/rack/welcome.pdf").toPath(), new File(app.localHomePath, "story.pdf").toPath());
		host.click(R.id.button_back);
		DocumentViewActivity reader = (DocumentViewActivity)host.tapItem(host.openLocalShelf(), "story");
		// The result is not checked here; the wait only gives the reader up to 20000 to apply the
		// color before the assertion below.
		host.settleUntil(() -> reader.documentView.backgroundColor == Color.BLACK, 20000);
		assertEquals(Color.BLACK, reader.documentView.backgroundColor);
		assertEquals(0, reader.bookItem.doublePage);
		assertEquals(0, reader.bookItem.curlMode);
	}

	@Test
	public void appLockAsksThePasswordTwiceRefusesAMismatchAndThenLocksTheApp() throws Exception {
		host.tapRow(host.row("App lock"));
		host.typeInDialog("1234");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The second entry differs from the first, so the lock is refused with a toast and no
		// password is stored. An empty string is the default.
		host.typeInDialog("4321");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("The password is incorrect.", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.preferences.loadString("appPassWord", ""));

		host.typeInDialog("1234");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		host.typeInDialog("1234");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		// With matching entries the password is stored in a form that decryptString turns back
		// into "1234".
		assertEquals("1234", app.decryptString(app.preferences.loadString("appPassWord", "")));

		// the app goes to the background and comes back
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.top());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.top());
		host.settle(500, 10000);
		assertTrue(host.top() instanceof AppUnLockActivity);
	}

	@Test
	public void cancellingTheLockPasswordLeavesTheLockOff() throws Exception {
		host.tapRow(host.row("App lock"));
		// Cancelling the first password dialog must leave the switch off and store false. The
		// default true makes that proof.
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(((SwitchPreference)pref("App lock")).isChecked());
		assertFalse(app.preferences.loadBoolean("appStartLock", true));
	}

	@Test
	public void homeFolderPickedOnTheLocalShelfBecomesItsHome() throws Exception {
		// Storage is set as mounted before the folder picker is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File home = new File(app.localHomePath, "Shelf2");
		new File(home, "Magazines").mkdirs();
		// Settings are reopened from the local shelf, so the folder picked becomes that shelf's
		// home.
		host.click(R.id.button_back);
		BookShelfViewActivity shelf = host.openLocalShelf();
		host.click(R.id.bookShelfSettingButton);
		host.tapRow(host.row("Home folder"));
		// The first positive button leads to the dialog that lists folders as File items.
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		ListView folders = (ListView)ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		for (int i = 0; i < folders.getCount(); i++) {
			// Only the row whose folder is named Shelf2 is clicked; its position depends on the
			// listing.
			if (((File)folders.getItemAtPosition(i)).getName().equals("Shelf2")) {
				folders.performItemClick(null, i, i);
			}
		}
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(home.getPath(), String.valueOf(((Preference)pref("Home folder")).getSummary()));

		host.click(R.id.button_back);
		// Back returns to the same shelf instance. The new home is in the app, in the stored
		// preference and in the listing, which shows Magazines.
		assertSame(shelf, host.top());
		assertEquals(home.getPath(), app.localHomePath);
		assertEquals(home.getPath(), app.preferences.loadString("localHomePath", ""));
		assertTrue(host.texts().contains("Magazines"));
	}

	@Test
	public void homeFolderPickerOnAMissingFolderShowsNoFolders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.click(R.id.button_back);
		host.openLocalShelf();
		((SettingActivity)host.click(R.id.bookShelfSettingButton)).homePath = new File(app.localHomePath, "gone").getPath();
		host.tapRow(host.row("Home folder"));
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ((ListView)ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getCount());
	}

	@Test
	public void itemSettingsRenameTheBookAndTheShelfShowsItUnderItsNewNames() throws Exception {
		Files.copy(new File("stubs/library/rack/welcome.pdf").toPath(), new File(app.localHomePath, "story.pdf").toPath());
		host.click(R.id.button_back);
		BookShelfViewActivity shelf = host.openLocalShelf();
		// Entry 5 of the item's menu opens the item settings.
		host.itemMenu(shelf, "story", 5);
		assertTrue(host.texts().contains("Item settings"));
		// A name of only a space is refused with a toast.
		rename("Display name", " ");
		assertEquals("Please enter a valid name.", ShadowToast.getTextOfLatestToast());
		rename("Display name", "My Story");
		// A file name containing "/" is refused, so the summary stays story.pdf.
		rename("File name", "a/b");
		assertEquals("story.pdf", String.valueOf(((Preference)pref("File name")).getSummary()));
		rename("File name", "tale");
		// The extension is kept: typing "tale" gives tale.pdf.
		assertEquals("tale.pdf", String.valueOf(((Preference)pref("File name")).getSummary()));

		host.click(R.id.button_back);
		assertSame(shelf, host.top());
		assertTrue(host.texts().contains("My Story"));
		assertTrue(new File(app.localHomePath, "tale.pdf").isFile());
		// After a refresh there is still one item, with fileName "tale" and the display name "My
		// Story".
		host.click(R.id.bookShelfRefreshButton);
		assertEquals(1, shelf.items.size());
		assertEquals("tale", AppHost.shelfItem(shelf, "My Story").fileName);
	}

	@Test
	public void folderNameTakenInItsFolderIsRefused() throws Exception {
		new File(app.localHomePath, "Comics").mkdirs();
		new File(app.localHomePath, "Manga").mkdirs();
		host.click(R.id.button_back);
		BookShelfViewActivity shelf = host.openLocalShelf();
		// the folder's long-press menu offers its settings
		shelf.onItemLongPressed(AppHost.shelfItem(shelf, "Comics"));
		host.settle(300, 5000);
		host.dialogItem(0);
		// Manga already exists in the same folder, so the name is refused with the same toast as a
		// blank name.
		rename("Folder name", "Manga");
		assertEquals("Please enter a valid name.", ShadowToast.getTextOfLatestToast());
		rename("Folder name", "Old comics");
		host.click(R.id.button_back);
		assertTrue(host.texts().contains("Old comics"));
	}

	private void rename(String title, String name) throws Exception {
		host.tapRow(host.row(title));
		host.typeInDialog(name);
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Gives the adapter's item at the row's position. Callers cast it to Preference or
	 * SwitchPreference as the row needs.
	 */
	private Object pref(String title) {
		ListView list = ((SettingActivity)host.top()).getListView();
		return list.getAdapter().getItem(host.row(title));
	}

	// picks an entry of the list row's dialog
	private void choose(String title, int entry) throws Exception {
		// The entry index counts from 0 in the latest alert dialog, and the settle lets the choice
		// take effect.
		host.tapRow(host.row(title));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		host.settle(300, 5000);
	}
}
