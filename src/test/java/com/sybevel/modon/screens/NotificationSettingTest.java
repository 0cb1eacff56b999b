/*
 * Robolectric tests that the notification settings screen saves a toggled setting when left with
 * Back, both in the server store and in a local file, and shows it again on return. Before each
 * reopening the test replaces the model's Notification. The new screen then has to load the
 * settings from the server or from that file.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Notification;

import java.io.ObjectInputStream;

import org.junit.Test;

public class NotificationSettingTest extends ModonTestCase {

	private static ToggleButton toggle(NotificationSetting s, int id) {
		return (ToggleButton) s.findViewById(id);
	}

	/** Opens the screen, waits for the stored settings and turns "contact revealed" on, then leaves with Back. */
	private NotificationSetting turnOnContactRevealed() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		NotificationSetting s = start(NotificationSetting.class);
		// SavedSearchEmailAlerts being on shows that the stored settings have been applied.
		waitUntil(() -> toggle(s, R.id.SavedSearchEmailAlerts).isChecked());
		assertTrue(toggle(s, R.id.view_viewed).isChecked());
		assertFalse(toggle(s, R.id.contact_revealed).isChecked());
		toggle(s, R.id.contact_revealed).performClick();
		s.findViewById(R.id.jobdetails_back).performClick();
		assertTrue(s.isFinishing());
		return s;
	}

	@Test
	public void aChangeIsSavedOnBackAndShownOnReturn() {
		turnOnContactRevealed();
		// The change reaches the store asynchronously after Back.
		waitUntil(() -> api.store.find("users", "id", "1").optJSONObject("notifications").optBoolean("cvContactsRevealed"));

		AppModel.getAppModel().notifSettings = new Notification();
		NotificationSetting again = start(NotificationSetting.class);
		waitUntil(() -> toggle(again, R.id.contact_revealed).isChecked());
		assertTrue(toggle(again, R.id.SavedSearchEmailAlerts).isChecked());
	}

	@Test
	public void savedSettingsAreShownFromTheCacheBeforeTheServerAnswers() {
		NotificationSetting s = turnOnContactRevealed();
		waitUntil(() -> {
			// The screen's private file named "11" holds a serialized Notification; a missing or
			// partly written file throws, which counts as not yet saved.
			try (ObjectInputStream in = new ObjectInputStream(s.openFileInput("11"))) {
				return ((Notification) in.readObject()).cvContactsRevealed;
			} catch (Exception e) {
				return false;
			}
		});

		// With the server stopped and no waiting, the checked toggles can only come from the file.
		api.stop();
		AppModel.getAppModel().notifSettings = new Notification();
		NotificationSetting again = start(NotificationSetting.class);
		assertTrue(toggle(again, R.id.contact_revealed).isChecked());
		assertTrue(toggle(again, R.id.view_viewed).isChecked());
	}
}
