/*
 * The test starts SplashActivity, polls until it has started another activity, and starts Home
 * from that intent, so Home receives what Splash passed along. It then walks Home's view tree for
 * the texts shown and draws the whole window into a bitmap written out as PNG.
 */
package com.sybevel.modon;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the API replacement is up, SplashActivity runs, its timer opens Home, and Home's
 * texts are printed and its screen saved to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ModonTestCase {

	@Test
	public void start() throws Exception {
		System.out.println("API replacement at " + api.baseUrl());
		SplashActivity splash = start(SplashActivity.class);
		// peek does not consume the started intent, so it is still there for the next line.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Home home = start(Home.class, nextStarted(splash));
		printTexts(home.getWindow().getDecorView());

		View screen = home.getWindow().getDecorView();
		// The bitmap has the size of the laid-out window, four bytes a pixel.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The buildDir system property picks the folder, with "target" used when it is unset.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("buildDir", "target") + "/home.png")) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void printTexts(View v) {
		// Only views currently shown are printed, in depth-first order of the tree.
		if (v instanceof TextView && v.isShown())
			System.out.println("Home shows: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
