package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.services.BaytServiceManager;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class SessionTest extends ModonTestCase {

	private static boolean shows(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The status the replacement gives the app's own session (its cookies) for a path that needs a user. */
	private int sessionStatus() {
		try {
			HttpGet get = new HttpGet(api.baseUrl() + "/profile/view/");
			return new BaytServiceManager().getClient().execute(get, r -> {
				EntityUtils.consume(r.getEntity());
				return r.getStatusLine().getStatusCode();
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void restartWithSavedCredentialsSignsInSilently() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		SplashActivity splash = start(SplashActivity.class);
		waitUntil(() -> sessionStatus() == 200);
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);

		Home home = start(Home.class, nextStarted(splash));
		assertEquals(home.getString(R.string.log_out), ((TextView) home.findViewById(R.id.login_text)).getText().toString());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.empArea).getVisibility()); // no employer tile for a job seeker
	}

	@Test
	public void signOutFromHomeClearsTheSessionAndOpensLogin() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		Home home = start(Home.class);
		waitUntil(() -> sessionStatus() == 200);

		home.findViewById(R.id.loginArea).performClick();
		Intent login = nextStarted(home);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("", new ObscuredSharedPreferences(c, c.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE))
				.getString("username", ""));
		waitUntil(() -> sessionStatus() == 401);
	}

	@Test
	public void anExpiredSessionSignsInAgainAndTheRequestGoesThrough() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		Home home = start(Home.class);
		waitUntil(() -> sessionStatus() == 200);
		new BaytServiceManager().getClient().getCookieStore().clear();

		home.findViewById(R.id.personal_infoArea).performClick();
		MyProfile profile = start(MyProfile.class, nextStarted(home));
		waitUntil(() -> shows(profile, "Sami Haddad"));
	}

	@Test
	public void withoutSavedCredentialsARefusedRequestOpensLogin() {
		Home home = start(Home.class);
		home.findViewById(R.id.personal_infoArea).performClick();
		MyProfile profile = start(MyProfile.class, nextStarted(home));
		waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), nextStarted(profile).getComponent().getClassName());
	}
}
