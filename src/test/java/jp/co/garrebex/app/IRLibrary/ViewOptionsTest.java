package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.TorviVex.SideBooks.DocumentView.BookItem;
import jp.TorviVex.SideBooks.DocumentView.BookView;
import jp.TorviVex.SideBooks.DocumentView.CurlView;
import jp.TorviVex.SideBooks.DocumentView.DocumentMainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The reader's view options, kept with the book, and the page curl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class ViewOptionsTest {
	AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		ShadowChoreographer.setPaused(true);
		AppHost.writePdf(new File(AppHost.localHome(), "five.pdf"), new String[] { "1", "2", "3", "4", "5" });
	}

	/** The shown state of each option: pages per spread, spreads, first spread's page, gap, slide view, free scroll. */
	private static String options(DocumentMainView view) {
		return view.pagesPerSpread + " " + view.spreadCount + " " + view.toPageIndex(1) + " " + (view.slideWidth - view.pageWidth)
				+ " " + AppHost.findView(view, BookView.class, v -> true).getVisibility() + " " + view.freeScroll;
	}

	@Test
	@Config(qualifiers = "land")
	public void optionsTakeEffectAndStayWithTheBook() throws Exception {
		BookShelfViewActivity shelf = host.startLocalShelf();
		DocumentViewActivity reader = host.openBook(shelf, "five");
		DocumentMainView view = reader.documentView;
		float gap = 40 * view.density;
		// two pages a spread, the cover alone on the first, left to right, wide gap, curl, by page
		assertEquals("2 3 0 " + gap + " " + View.INVISIBLE + " false", options(view));
		host.click(R.id.view_button_firstIsCover);
		assertEquals("2 3 1 " + gap + " " + View.INVISIBLE + " false", options(view));
		host.click(R.id.view_button_direction);
		host.click(R.id.view_button_docMargin);
		host.click(R.id.view_button_curlMode);
		host.click(R.id.view_button_freeScroll);
		// right to left: the first spread holds the last pages, the 6th of none and the 5th
		String changed = "2 3 5 " + 4 * view.density + " " + View.VISIBLE + " true";
		assertEquals(changed, options(view));
		host.click(R.id.view_button_doublePage);
		assertEquals(1, view.pagesPerSpread);
		host.click(R.id.view_button_doublePage);
		BookItem stored = reader.appGlobal.findBook(reader.bookItem.bookId);
		assertEquals("1 1 4.0 0 0 1", stored.doublePage + " " + stored.direction + " " + stored.docMargin + " " + stored.firstIsCover
				+ " " + stored.curlMode + " " + stored.freeScroll);

		host.click(R.id.view_button_bookshelf);
		DocumentViewActivity again = host.openBook((BookShelfViewActivity)host.top(), "five");
		assertEquals(changed, options(again.documentView));
	}

	@Test
	public void curlTurnsThePageOnItsMesh() throws Exception {
		DocumentViewActivity reader = host.openBook(host.startLocalShelf(), "five");
		CurlView curl = AppHost.findView(reader.documentView, CurlView.class, v -> true);
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(curl.animating);

		// the GL thread's part: the frames, drawn into a GL that counts the vertices drawn
		List<Integer> vertices = new ArrayList<Integer>();
		GL10 gl = (GL10)java.lang.reflect.Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, (gl10, method, args) -> {
			if (method.getName().equals("glDrawArrays")) {
				vertices.set(vertices.size() - 1, vertices.get(vertices.size() - 1) + (Integer)args[2]);
			}
			return null;
		});
		curl.curlRenderer.onSurfaceCreated(gl, null);
		curl.curlRenderer.onSurfaceChanged(gl, curl.getWidth(), curl.getHeight());
		for (int frame = 0; frame < 100 && curl.animating; frame++) {
			vertices.add(0);
			curl.curlRenderer.onDrawFrame(gl);
		}
		vertices.add(0);
		curl.curlRenderer.onDrawFrame(gl);
		host.settle(300, 5000);
		assertFalse(curl.animating);
		assertEquals(2, reader.documentView.currentPage);
		// the turning page's bent mesh over the flat one while it curls; the flat page alone after
		int flat = vertices.get(vertices.size() - 1);
		assertTrue(vertices.get(0) + " / " + flat, vertices.get(0) > 3 * flat);
	}
}
