/*
 * The first test delivers four push messages in turn. After each one it checks the notification's
 * text and which screen a tap on it opens. The second test lets Home obtain a registration id,
 * then signs in with the seeker's credentials and checks that this id is stored on user 1 of the
 * fake API's store.
 */
package com.sybevel.modon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gcm.GCMBaseIntentService;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.JobAlerts;
import com.sybevel.modon.screens.JobsList;
import com.sybevel.modon.screens.Login;
import com.sybevel.modon.screens.MyCVs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GCMIntentServiceTest extends ModonTestCase {

	@Test
	public void aMessageShowsANotificationWhoseTapOpensItsScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String[] messages = { "A new Recommended Job Alert for you", "3 new jobs in your saved job alert",
				"Your CV was viewed by an employer", "Welcome to the app" };
		// Paired by index with messages: the screen each message's notification must open.
		Class<?>[] screens = { JobsList.class, JobAlerts.class, MyCVs.class, Home.class };
		for (int i = 0; i < messages.length; i++) {
			GCMBaseIntentService.deliver(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", messages[i]));
			// Running the main looper's queue lets any work the service posted finish before the
			// notification is read.
			shadowOf(Looper.getMainLooper()).idle();
			// Every message uses this one id, so each notification replaces the last and is
			// checked right after its delivery.
			Notification n = shadowOf(nm).getNotification(1234560);
			assertEquals(messages[i], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Fires the tap's intent. getNextStartedActivity then takes the intent it started off
			// the queue, so the next round sees only its own.
			n.contentIntent.send();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Only the recommended-job message has to carry request_code 1, the value MyProfile
			// also uses for recommended jobs.
			if (i == 0)
				assertEquals(1, opened.getIntExtra("request_code", 0));
		}
	}

	@Test
	public void theRegisteredIdIsSentByTheNextSignIn() {
		start(Home.class);
		// Waits until Home's start has obtained a registration id, so the sign-in below has one to
		// send.
		waitUntil(() -> !BaytConstants.reg_id.equals(""));

		Login login = start(Login.class);
		((EditText) login.findViewById(R.id.user_name)).setText(SEEKER);
		((EditText) login.findViewById(R.id.user_password)).setText(SEEKER_PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		// The store is polled until user 1 has a non-empty id, and then the exact value is
		// compared.
		waitUntil(() -> !api.store.find("users", "id", "1").optString("android_registration_id").equals(""));
		assertEquals(BaytConstants.reg_id, api.store.find("users", "id", "1").optString("android_registration_id"));
	}
}
