/*
 * Exercises the employer dashboard EmpHome. Every tile must start its own screen. The language
 * tile must switch the labels between Arabic and English and store the choice in
 * preferredLanguage. Sign-out must empty the stored session and open Login, while a fresh Home
 * still shows the employer area.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.Login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EmpHomeTest extends EmployerTestCase {

	/**
	 * Collects the text of every TextView under v, depth first, one per line. Views that are
	 * neither TextViews nor groups add nothing. The result lets a test find a label anywhere in
	 * the window after a relayout.
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void tilesOpenTheirScreensAndLanguageAndSignOutWork() {
		signInEmployer();
		EmpHome emp = start(EmpHome.class);
		int[] tiles = { R.id.my_jobsArea, R.id.saved_cv_searchesArea, R.id.cv_searchArea, R.id.post_jobArea,
				R.id.persnal_infoArea, R.id.cv_folderArea };
		Class<?>[] screens = { MyJobs.class, SavedSearches.class, SearchCv.class, PostJob.class, ViewProfile.class,
				FolderMainActivity.class };
		// tiles and screens are parallel arrays: entry i of one must match entry i of the other.
		for (int i = 0; i < tiles.length; i++) {
			emp.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(emp).getComponent().getClassName());
		}

		emp.findViewById(R.id.imgLangArea).performClick();
		// After the switch the window must show the Arabic label of the My Jobs tile.
		assertTrue(texts(emp.getWindow().getDecorView()).contains("وظائفي"));
		assertEquals("ar", PreferenceManager.getDefaultSharedPreferences(emp).getString("preferredLanguage", ""));
		emp.findViewById(R.id.imgLangArea).performClick();
		assertTrue(texts(emp.getWindow().getDecorView()).contains("My Jobs"));

		emp.findViewById(R.id.loginArea).performClick();
		Intent login = nextStarted(emp);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		Context c = RuntimeEnvironment.getApplication();
		// Sign-out stores empty strings. If the key were removed instead, the default x would come
		// back.
		assertEquals("", new ObscuredSharedPreferences(c, c.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).getString("username", "x"));
		assertEquals(View.VISIBLE, start(Home.class).findViewById(R.id.empArea).getVisibility()); // the way back to the employer sign-in
	}
}
