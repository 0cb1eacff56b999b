/*
 * Shows a splash layout for three seconds and then opens Home. During that time it loads the
 * stored language, makes sure a GCM registration id exists, and starts a background sign-in.
 * Stored username and password take priority over a saved Facebook session. Home is told whether a
 * sign-in was started before the timer fires. The timer task closes the splash and starts Home,
 * and onDestroy cancels the timer.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sybevel.modon.R;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytRequestManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity implements IHttpRequester {
	/**
	 * Delay in milliseconds passed to timer.schedule.
	 */
	private long splashdelay = 3000; // 3 seconds
	private static final String TAG = "SplashActivity";
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		EasyTracker.getInstance().setContext(this);

		// Read the preferred language
		SharedPreferences mySharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SplashActivity.this);
		// Kept in AppModel so later screens read the same language.
		AppModel.getAppModel().preferredLanguage = mySharedPreferences
				.getString("preferredLanguage", "en");

		// GCMRegistrar raises an error here if the device or manifest can't support GCM, which
		// stops onCreate.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// An empty id means the device is not registered yet. Registration completes
		// asynchronously, so the second read may still return empty.
		final String regId = GCMRegistrar.getRegistrationId(this);
		BaytConstants.reg_id = regId;
		if (BaytConstants.reg_id.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			BaytConstants.reg_id = GCMRegistrar.getRegistrationId(this);
		}
		Log.d(TAG, "Already registered");

		Boolean userLoggedIn = false;
		String username = "";
		String password = "";

		// Session values live in the "SESSION_STATE" preferences, read through
		// ObscuredSharedPreferences. TwitterActivity reads its tokens from the same place.
		SharedPreferences prefs = new ObscuredSharedPreferences(this,
				SplashActivity.this.getSharedPreferences(
						"SESSION_STATE", MODE_PRIVATE));

		username = prefs.getString("username", "");
		password = prefs.getString("password", "");

		// The Facebook token and expiry must be restored before isSessionValid is checked below. A
		// missing expiry defaults to 0.
		AppModel.getAppModel().facebook.setAccessToken(prefs.getString(
				"FBAccessTokenKey", null));
		AppModel.getAppModel().facebook.setAccessExpires(prefs.getLong(
				"FBExpirationDateKey", 0));

		// Both username and password must be non-empty; otherwise the code falls back to the
		// Facebook session.
		if (username != null && !username.equals("") && password != null
				&& !password.equals("")) {
			BaytRequestManager.signInWithUserCredentials(this, username,
					password, false);
			// The flag records that a sign-in was started. The outcome arrives later through the
			// request callbacks, which are empty here.
			userLoggedIn = true;
		} else if (AppModel.getAppModel().facebook.isSessionValid()) {
			BaytRequestManager.signInWithFacebook(this, false);
			userLoggedIn = true;
		}

		Home.setUserLoggedIn(userLoggedIn);

		// run executes on the Timer's background thread, not the UI thread.
		TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				// Start the next activity
				finish();
				startActivity(new Intent(SplashActivity.this, Home.class));
			}
		};

		timer = new Timer();
		timer.schedule(timertask, splashdelay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash screen before the delay ends opens nothing.
		timer.cancel();
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

	}

	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
	}

}
