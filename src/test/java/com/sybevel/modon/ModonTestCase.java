/*
 * Base class for the Robolectric tests. Before each test it starts an ApiServer on a free port and
 * puts its base URL in the modon.api system property. It also wipes state that would otherwise
 * carry over between tests running in the same JVM. Tests drive activities through start, let
 * results from background requests land with waitUntil (which pumps the main looper), and follow
 * navigation with nextStarted. signIn combines saveCredentials and start, so it relies on Home
 * signing in from the stored session on its own. stopApi shuts the server down after every test.
 */
package com.sybevel.modon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVItems;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/**
 * Starts a fresh API replacement for each test, points the app at it, and resets the app-wide state that
 * outlives an activity (the AppModel and CVItems singletons, the shared HTTP client's cookies, Home's static flags).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModonTestCase {
	public static final String SEEKER = "jobseeker@example.com", SEEKER_PASSWORD = "secret1";

	protected ApiServer api;

	@Before
	public void startApi() throws Exception {
		// A spinner's listener hears a selection once, on the next layout, as on a device (Robolectric's
		// default also calls it at once, so a country picked asked twice for its cities).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Port 0 lets the server take any free port, so tests never clash over a fixed one. The
		// property set next must carry the real port, which baseUrl reports.
		api = ApiServer.start(0);
		System.setProperty("modon.api", api.baseUrl());
		// Clears the cookies of the client that BaytServiceManager hands out, so a session cookie
		// from the previous test cannot keep this test signed in.
		new BaytServiceManager().getClient().getCookieStore().clear();
		// Nulls the private static singletons by reflection so the next access builds fresh ones.
		// If either field is renamed, getDeclaredField throws and every test fails during setup.
		for (Field f : new Field[] { AppModel.class.getDeclaredField("appModel"), CVItems.class.getDeclaredField("instance") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Home.setUserLoggedIn(false);
		Home.setEmployeeType(false);
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** Runs the main looper until the condition holds; requests finish on their own threads. */
	protected void waitUntil(BooleanSupplier condition) {
		// Ten-second budget. Each pass idles the looper first, so callbacks posted by finished
		// requests run before the condition is read.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				// The short sleep gives request threads time to post their results without
				// spinning the CPU.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so the returned activity has been through onResume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Keeps credentials in the session file as a signed-in user's are kept. */
	protected void saveCredentials(String user, String password) {
		Context c = RuntimeEnvironment.getApplication();
		new ObscuredSharedPreferences(c, c.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).edit()
				.putString("username", user).putString("password", password).commit();
	}

	/** Signs a returning user in: credentials kept, Home signs in with them on start. */
	protected Home signIn(String user, String password) {
		saveCredentials(user, password);
		Home home = start(Home.class);
		// Home signs in asynchronously. The user counts as signed in once AppModel holds a
		// userIdentity.
		waitUntil(() -> AppModel.getAppModel().userIdentity != null);
		return home;
	}

	/** The next activity that the given one started, or fails. */
	protected Intent nextStarted(Activity from) {
		// getNextStartedActivity consumes the intent, so a second call returns the activity
		// started after it, or null.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null)
			fail("no activity started");
		return i;
	}
}
