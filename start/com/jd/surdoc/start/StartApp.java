// The start: launches the app under Robolectric against the stand-in server and shows its screens.
package com.jd.surdoc.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes the draw at the end paint real pixels; Robolectric's legacy mode
 * leaves the bitmap blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.prepare();
		System.out.println("stand-in server at " + Host.server.address());
		Activity last = null;
		// launch gives the first screen and each follow call the next; the first null ends the
		// walk, leaving last on the final screen.
		for (Activity screen = Host.launch(); screen != null; screen = Host.follow()) {
			System.out.println("screen: " + screen.getClass().getName());
			for (String text : Host.texts(screen)) {
				System.out.println("  " + text);
			}
			last = screen;
		}
		View decor = last.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either is zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Can be set with -Dstart.png; the default is relative to the working directory.
		File png = new File(System.getProperty("start.png", "target/start.png"));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("last screen saved: " + png.getAbsolutePath());
	}
}
