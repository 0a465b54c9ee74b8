package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App info, opened from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	AppHost host = new AppHost();

	@Test
	public void localShelfInfoShowsNameVersionCopyrightAndTheTutorial() throws Exception {
		host.startApp();
		host.openLocalShelf();
		// The application is read so the expected tutorial text can be built from its
		// localHomePath.
		AppGlobal app = (AppGlobal)host.top().getApplication();
		assertTrue(host.click(R.id.bookShelfInfoButton) instanceof AppInfoActivity);
		assertTrue(host.texts().contains("IRLibrary\nversion 1.0\n\nCopyright (C) the IRLibrary authors"));

		host.click(R.id.appInfoTutorial);
		assertTrue(host.texts().contains("Copy PDF, ZIP/CBZ or RAR/CBR files into " + app.localHomePath + " to show them on the local bookshelf."));
		host.dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
		host.click(R.id.appInfoBackButton);
		assertTrue(host.top() instanceof BookShelfViewActivity);
	}

	@Test
	public void libraryShelfInfoHasNoLocalTutorial() throws Exception {
		host.startApp();
		host.click(R.id.bookShelfInfoButton);
		assertEquals(View.GONE, host.top().findViewById(R.id.appInfoTutorial).getVisibility());
	}
}
