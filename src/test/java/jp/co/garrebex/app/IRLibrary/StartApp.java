package jp.co.garrebex.app.IRLibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in library on 127.0.0.1, then the app as Android
 * starts it, with the launcher intent or, given -Dstart.uri (and -Dstart.type), a VIEW intent.
 * Prints each screen's class and texts and saves it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppHost.Surface.class, AppHost.GLSurface.class })
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.startLibrary(new File(System.getProperty("start.library", "stubs/library")));
		String uri = System.getProperty("start.uri", "");
		Intent intent = new Intent(uri.isEmpty() ? Intent.ACTION_MAIN : Intent.ACTION_VIEW);
		if (uri.isEmpty()) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			intent.setDataAndType(Uri.parse(uri), System.getProperty("start.type"));
		}
		AppHost host = new AppHost();
		host.start(AppStartActivity.class, intent);
		Activity shown = null;
		int screen = 0;
		while (host.top() != null && host.top() != shown) {
			host.settle(1500, 30000);
			shown = host.top();
			if (shown == null) {
				break;
			}
			System.out.println("== " + shown.getClass().getName());
			for (String text : host.texts()) {
				System.out.println("   " + text);
			}
			host.saveScreen(new File("target/screens/" + (++screen) + "-" + shown.getClass().getSimpleName() + ".png"));
			host.settle(1500, 30000);
		}
	}
}
