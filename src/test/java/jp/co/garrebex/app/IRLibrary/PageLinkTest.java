/*
 * Checks taps on link boxes in a three-page PDF that has two links added to page 1: one whose
 * target is "3" and one with a web address. Native graphics and a paused choreographer are used.
 * Tap points are turned from PDF points into view pixels with the page's scale and its top margin.
 * In slide mode the first tap must go to page 3. After switching to curl mode and moving back to
 * page 1, the second tap must load the address in a dialog's WebView while page 1 stays current.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.DocumentMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** A tap on a page's link box, while pages curl and while they slide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class PageLinkTest {
	@Test
	public void tapOnALinkGoesToItsPageOrOpensItsAddress() throws Exception {
		ShadowChoreographer.setPaused(true);
		File pdf = new File(AppHost.localHome(), "linked.pdf");
		AppHost.writePdf(pdf, new String[] { "contents", "two", "three" });
		// The box runs from (50,100) to (250,200) in page points on page 1, and its target is "3".
		AppHost.linkPdf(pdf, 1, 50, 100, 250, 200, "3");
		AppHost.linkPdf(pdf, 1, 350, 100, 550, 200, "http://example.com/more");
		AppHost host = new AppHost();
		DocumentViewActivity reader = host.openBook(host.startLocalShelf(), "linked");
		DocumentMainView view = reader.documentView;
		// a 612x792 page fills the width: 320/612 px a point, below a margin of (470 - 414) / 2
		float scale = view.pageWidth / 612;
		float top = (view.viewHeight - view.pageHeight) / 2;

		// A zero-length stroke at point (150,150) falls inside the first box; at a scale of
		// 320/612, about 0.52, it lands near x 78.
		AppHost.stroke(view, 150 * scale, top + 150 * scale, 150 * scale, top + 150 * scale, 0);
		host.settle(500, 5000);
		assertEquals(3, view.currentPage);

		// Curl mode is switched on, then page 1 is shown again so its second link can be tapped.
		host.click(R.id.view_button_curlMode);
		view.moveDocPage(1, 0);
		// Point (450,150) lies inside the second box, which spans 350 to 550 across and 100 to 200
		// down.
		AppHost.stroke(view, 450 * scale, top + 150 * scale, 450 * scale, top + 150 * scale, 0);
		host.settle(500, 5000);
		WebView page = AppHost.findView(AppHost.shownDialog().getWindow().getDecorView(), WebView.class, v -> true);
		assertEquals("http://example.com/more", shadowOf(page).getLastLoadedUrl());
		assertEquals(1, view.currentPage);
	}
}
