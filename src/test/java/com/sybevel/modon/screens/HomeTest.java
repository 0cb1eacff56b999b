/*
 * Tests of the home screen. The splash hands over to Home and finishes. Home shows its six tiles
 * and a signed-out state. The language switch turns the interface Arabic and back, empties the job
 * cache and stores the choice. Finally, the progress popup is shown over Home.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;
import com.sybevel.modon.activities.ShowPopup;
import com.sybevel.modon.model.AppModel;
import com.google.ads.AdView;
import com.sybevel.modon.model.Jobs;

import org.junit.Test;

public class HomeTest extends ModonTestCase {
	/**
	 * These are the image ids of the six tiles; each must have a drawable and be shown.
	 */
	private static final int[] TILES = { R.id.job_application, R.id.personal_info, R.id.job_search, R.id.my_cv,
			R.id.notification_setting, R.id.login };

	@Test
	public void theSplashOpensHomeWithItsSixTiles() {
		SplashActivity splash = start(SplashActivity.class);
		// The splash starts Home only after some time, so the test polls for a started activity
		// first.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = nextStarted(splash);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Home home = start(Home.class, next);
		for (int id : TILES) {
			ImageView tile = (ImageView) home.findViewById(id);
			assertNotNull(tile.getDrawable());
			// isShown is true only when the view and all its ancestors are visible, so a hidden
			// container fails the check too.
			assertTrue(tile.isShown());
		}
		assertEquals("Log In", ((TextView) home.findViewById(R.id.login_text)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.empArea).getVisibility()); // the way to the employer sign-in
	}

	@Test
	public void theLanguageSwitchTurnsHomeToArabicAndBack() {
		Home home = start(Home.class);
		// A cache entry is seeded so the test can see the language switch empty it; the null is
		// cast to AdView to pick that constructor.
		AppModel.getAppModel().jobsCache.put(1, new Jobs((AdView) null));
		home.findViewById(R.id.imgLang).performClick();

		assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(home).getString("preferredLanguage", ""));
		assertTrue(AppModel.getAppModel().jobsCache.isEmpty());
		assertEquals("تسجيل الدخول", ((TextView) home.findViewById(R.id.login_text)).getText().toString());
		// After switching to Arabic, the language label offers the other language, English.
		assertEquals("English", ((TextView) home.findViewById(R.id.text_view_language)).getText().toString());

		// Switching back goes through the text label rather than the imgLang image used above.
		home.findViewById(R.id.text_view_language).performClick();
		assertEquals("Log In", ((TextView) home.findViewById(R.id.login_text)).getText().toString());
		assertFalse(AppModel.getAppModel().isLanguageArabic());
	}

	@Test
	public void theSlidingPanelShowsOverTheScreen() {
		Home home = start(Home.class);
		ShowPopup.showProgressDialog(home);
		assertTrue(home.findViewById(R.id.popup_window1).isShown());
	}
}
