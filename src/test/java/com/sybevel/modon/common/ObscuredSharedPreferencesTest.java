/*
 * Checks that ObscuredSharedPreferences round-trips a string and a long through the SESSION_STATE
 * file without storing either value in plain text. It also checks that plain empty or zero values
 * written straight to that file read back as empty or zero through the wrapper.
 */
package com.sybevel.modon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObscuredSharedPreferencesTest {

	@Test
	public void aValueIsReadBackButNotStoredPlain() {
		Context c = RuntimeEnvironment.getApplication();
		SharedPreferences file = c.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE);
		SharedPreferences prefs = new ObscuredSharedPreferences(c, file);
		prefs.edit().putString("password", "secret1").putLong("FBExpirationDateKey", 1700000000000L).commit();

		assertEquals("secret1", prefs.getString("password", ""));
		assertEquals(1700000000000L, prefs.getLong("FBExpirationDateKey", 0));
		// getAll on the raw file shows what is actually stored, where neither plain value may
		// appear.
		assertFalse(file.getAll().toString().contains("secret1"));
		assertFalse(file.getAll().toString().contains("1700000000000"));

		// the sign-out writes the file directly; the session then reads back empty
		file.edit().putString("password", "").putLong("FBExpirationDateKey", 0).commit();
		assertEquals("", prefs.getString("password", "x"));
		assertEquals(0, prefs.getLong("FBExpirationDateKey", 5));
	}
}
