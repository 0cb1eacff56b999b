/*
 * Tests of signing in from Home. The seeker signs in after a refused password and an empty field,
 * with only one failure toast shown. Signing in with Facebook stores its token. An employer sees
 * the employer area, and a seeker who signs in after that employer does not. The saved helper
 * reads the session values through ObscuredSharedPreferences over the SESSION_STATE file.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;
import com.sybevel.modon.common.ObscuredSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ModonTestCase {

	/** Opens Login from Home's log-in tile, as a signed-out user does. */
	private Login openLogin() {
		Home home = start(Home.class);
		home.findViewById(R.id.loginArea).performClick();
		Intent login = nextStarted(home);
		// Home's log-in tile opens Login with "user" in its key extra.
		assertEquals("user", login.getStringExtra("key"));
		return start(Login.class, login);
	}

	private void signIn(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.user_name)).setText(user);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private String saved(String key) {
		Context c = RuntimeEnvironment.getApplication();
		// Values are read through the ObscuredSharedPreferences wrapper, so the test gets them
		// back as plain strings.
		return new ObscuredSharedPreferences(c, c.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).getString(key, null);
	}

	private void assertSignedIn(Home home) {
		// Home's tile reading "log out" is taken as the sign that a user is signed in.
		assertEquals(home.getString(R.string.log_out), ((TextView) home.findViewById(R.id.login_text)).getText().toString());
	}

	@Test
	public void seekerSignsInFromHomeAfterAWrongPasswordAndAnEmptyField() {
		Login login = openLogin();
		signIn(login, SEEKER, "wrong");
		// The refusal arrives asynchronously as the first toast.
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to login"));
		assertFalse(login.isFinishing());

		// an empty password sends nothing (no refusal of its own), so no second "Unable to login"
		signIn(login, SEEKER, "");
		signIn(login, SEEKER, SEEKER_PASSWORD);
		waitUntil(login::isFinishing);
		// The toast count is still 1, which shows that neither the empty password nor the
		// successful sign-in produced a toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(SEEKER, saved("username"));

		Home home = start(Home.class, nextStarted(login));
		assertSignedIn(home);
		// A signed-in seeker has the employer area hidden as INVISIBLE, which keeps its space in
		// the layout.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.empArea).getVisibility());
	}

	@Test
	public void seekerSignsInWithFacebook() {
		Login login = openLogin();
		login.findViewById(R.id.btnFacebookRegister).performClick();
		waitUntil(login::isFinishing);
		// A Facebook token is stored once the Facebook sign-in completes.
		assertNotNull(saved("FBAccessTokenKey"));
		assertSignedIn(start(Home.class, nextStarted(login)));
	}

	@Test
	public void aSeekerSigningInAfterAnEmployerSignedOutSeesNoEmployerArea() {
		Login login = openLogin();
		signIn(login, "acme_hr", "employer1");
		waitUntil(login::isFinishing);
		Home home = start(Home.class, nextStarted(login));
		// An employer sign-in leaves the employer area visible on Home.
		assertEquals(View.VISIBLE, home.findViewById(R.id.empArea).getVisibility());

		// Tapping the log-in tile while the employer is signed in leads to Login again.
		home.findViewById(R.id.loginArea).performClick();
		login = start(Login.class, nextStarted(home));
		signIn(login, SEEKER, SEEKER_PASSWORD);
		waitUntil(login::isFinishing);
		home = start(Home.class, nextStarted(login));
		// The seeker who signs in next must not inherit the employer's area.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.empArea).getVisibility());
	}
}
