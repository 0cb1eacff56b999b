/*
 * Robolectric tests of the dialog for messaging a friend found through a job's company.
 * messageToLina walks the full path a user takes: the job detail's friends popup, the Facebook
 * load, the friends list, the LinkedIn sign-in, and then the first friend's row. It ends with the
 * dialog open and MESSAGE typed in. Each test then sends with some networks unchecked. It reads
 * what was sent from the fake server's mail store and the LinkedIn fake's message list, both
 * inherited from SocialTestCase.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FriendMessageTest extends SocialTestCase {

	/**
	 * Both networks' payloads are compared to this text verbatim, so it must stay exactly what the
	 * helper types.
	 */
	private static final String MESSAGE = "Hi Lina, what is the Java team like?";

	/** Signed in, with Facebook and LinkedIn loaded from the job's friends block: the dialog for Lina Khoury's row. */
	private FriendMessageDialog messageToLina() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		JobDetail d = detail(1);
		d.findViewById(R.id.job_details_friends_layout).performClick();
		shadowOf(d.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.friends_add_facebook).performClick();
		// The second tap on the friends area waits until the tag holds an ArrayList, which is the
		// point at which the Facebook load has stored its result.
		waitUntil(() -> d.findViewById(R.id.job_details_friends_layout).getTag() instanceof ArrayList);
		d.findViewById(R.id.job_details_friends_layout).performClick();
		FriendsList f = start(FriendsList.class, nextStarted(d));
		f.findViewById(R.id.add_linkedin_friends).performClick();
		signInToLinkedIn(f);
		// Row 0 is the first listed friend; the name assertion below pins it to Lina Khoury, so
		// any change to the list order shows up there.
		row((ListView) f.findViewById(R.id.friends_listview), 0).performClick();
		FriendMessageDialog m = start(FriendMessageDialog.class, nextStarted(f));
		assertEquals("Lina Khoury", ((TextView) m.findViewById(R.id.friend_msg_name)).getText().toString());
		((EditText) m.findViewById(R.id.friend_msg_message)).setText(MESSAGE);
		return m;
	}

	private List<JSONObject> facebookMails() {
		// A fresh query on every call, so each call returns every Facebook mail recorded up to
		// that moment.
		return api.store.all("mails", "kind", "facebook");
	}

	@Test
	public void theMessageGoesToTheFriendOnFacebookAndLinkedIn() {
		FriendMessageDialog m = messageToLina();
		m.findViewById(R.id.friend_send_msg).performClick();
		// Sending runs asynchronously; the dialog finishing is taken as the sign that the sends
		// are over before the stores are read.
		waitUntil(m::isFinishing);
		assertEquals("Message sent!", ShadowToast.getTextOfLatestToast());
		assertEquals("lina.khoury@facebook.com", facebookMails().get(0).optString("to"));
		assertEquals(MESSAGE, facebookMails().get(0).optString("message"));
		// LinkedIn addresses the friend by a member id, whereas Facebook uses an email address.
		assertEquals("kh7LinaQ2", linkedIn.messages.get(0).optString("to"));
		assertEquals(MESSAGE, linkedIn.messages.get(0).optString("body"));
	}

	@Test
	public void anUncheckedNetworkIsNotSent() {
		FriendMessageDialog m = messageToLina();
		((CheckBox) m.findViewById(R.id.friend_msg_linkedin)).setChecked(false);
		m.findViewById(R.id.friend_send_msg).performClick();
		waitUntil(m::isFinishing);
		// Exactly one Facebook mail shows that the still-checked network was sent, even though the
		// other network was unchecked.
		assertEquals(1, facebookMails().size());
		assertEquals(0, linkedIn.messages.size());
	}

	@Test
	public void withNeitherNetworkCheckedSendShowsNoProgressThatNothingEnds() {
		FriendMessageDialog m = messageToLina();
		((CheckBox) m.findViewById(R.id.friend_msg_facebook)).setChecked(false);
		((CheckBox) m.findViewById(R.id.friend_msg_linkedin)).setChecked(false);
		m.findViewById(R.id.friend_send_msg).performClick();
		// The check passes whether no dialog was ever created or the latest one is hidden. Either
		// way, no progress dialog is left showing when no send could ever dismiss it.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
