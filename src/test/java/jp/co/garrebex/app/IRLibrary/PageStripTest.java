/*
 * Checks the strip of page thumbnails shown while the seek bar is held, over a five-image comic
 * with sliding pages. A press at progress 2 must show a strip centred on page 3, each neighbour
 * drawn as a thumbnail of its own colour. Releasing must remove the strip and move the reader to
 * page 3. Ten more press and release rounds check that open files grow by fewer than ten. The
 * thumbnail helper draws the strip onto a white bitmap and samples one pixel inside a chosen slot.
 */
package jp.co.garrebex.app.IRLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.io.File;

import jp.TorviVex.SideBooks.DocumentView.DocumentMainView;
import jp.TorviVex.SideBooks.DocumentView.PageStripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The strip of page thumbnails over the seek bar while it is dragged. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class PageStripTest {
	@Test
	public void stripShowsThumbnailsAroundTheDraggedPageAndJumpsThere() throws Exception {
		ShadowChoreographer.setPaused(true);
		((AppGlobal)RuntimeEnvironment.getApplication()).preferences.saveBoolean("curlMode", false);
		AppHost.writeImages(new File(AppHost.localHome(), "colors.cbz"), Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN);
		AppHost host = new AppHost();
		DocumentViewActivity reader = host.openBook(host.startLocalShelf(), "colors");
		DocumentMainView view = reader.documentView;
		SeekBar bar = (SeekBar)reader.findViewById(R.id.seekBar);
		// x is the touch position for progress 2: the left padding plus the track width times 2
		// over max; for example, with max 4 it falls at the middle of the track.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2 / (float)bar.getMax();
		// Only ACTION_DOWN is sent here, because the strip shows while the bar is held.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		host.settle(300, 5000);

		PageStripView strip = AppHost.findView(view, PageStripView.class, v -> true);
		assertTrue(strip.isShown());
		// The strip slots start out white, so the test waits until the centre slot has been drawn
		// before reading any colour.
		host.settleUntil(() -> thumbnail(strip, 0) != Color.WHITE, 10000);
		// page 3 in the middle, pages 2 and 4 beside it, each a thumbnail of its page
		assertEquals(Integer.toHexString(Color.BLUE), Integer.toHexString(thumbnail(strip, 0)));
		assertEquals(Integer.toHexString(Color.GREEN), Integer.toHexString(thumbnail(strip, -1)));
		assertEquals(Integer.toHexString(Color.YELLOW), Integer.toHexString(thumbnail(strip, 1)));

		// The release at the same x ends the drag on progress 2, which is page 3.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		host.settle(300, 5000);
		assertNull(AppHost.findView(view, PageStripView.class, v -> true));
		assertEquals(3, view.currentPage);

		// each new strip reads the thumbnails again and closes their files
		int open = AppHost.openFiles();
		for (int i = 0; i < 10; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
			host.settle(300, 5000);
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
			host.settle(300, 5000);
		}
		// Ten rounds must add fewer than 10 open files, so each strip closes the thumbnail files
		// it reads.
		assertTrue(AppHost.openFiles() - open < 10);
	}

	/** The colour shown by the strip in its slot at offset from its current page (the side ones show partly). */
	private static int thumbnail(PageStripView strip, int offset) {
		// The bitmap is erased to white so that an undrawn slot reads as Color.WHITE, which the
		// wait above relies on.
		Bitmap drawn = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
		drawn.eraseColor(Color.WHITE);
		strip.draw(new Canvas(drawn));
		// slot is the slot width in pixels: 85% of the strip height plus 4 scaled pixels; a 100 px
		// strip at scaledDensity 1 gives 85 + 4 = 89.
		int slot = (int)(strip.getHeight() * 0.85f) + (int)(4 * strip.getResources().getDisplayMetrics().scaledDensity);
		// Side slots show only partly, so the sample sits slot minus 50 pixels from the centre per
		// offset; with slot 89, offset -1 samples 39 px left of centre.
		return drawn.getPixel(strip.getWidth() / 2 + offset * (slot - 50), strip.getHeight() / 2);
	}
}
