/*
 * Draws the laid-out window of MainActivity, built from the package manager's launch intent after
 * one location fix, into an ARGB bitmap and writes it as PNG.
 */
package com.peldaren.SummonAuntie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host here (README): with the backend replacement running, a device with a
 * Google account and a location fix launches MainActivity as a phone's launcher does, and a
 * picture of the screen is saved to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestSupport {
	@Test
	public void start() throws Exception {
		addGoogleAccount();
		// The intent comes from the package manager, so the manifest's launcher entry decides
		// which activity it names.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		giveFix(1.2903, 103.8520);

		View screen = activity.getWindow().getDecorView();
		// The bitmap is sized from the decor view as setup laid it out; a zero width or height
		// would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves against the working directory, whose target folder must
		// already exist.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality value 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
