/*
 * Robolectric tests of My Recommendations, with a second seeker (OTHER) playing the other side.
 * They cover asking through a picked device contact, writing a recommendation, and publishing,
 * unpublishing, deleting, withdrawing and reminding. The data lives in the fake server's store
 * under "asks", "recommendations" and "mails", and the tests compare both the rows and the
 * records. open resets the session and the caches, so every call reloads from the server; the last
 * test instead stops the server to read the lists from the cache. The pending list counts its
 * header as a child, so one request gives two rows.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Recommendations;
import com.sybevel.modon.services.BaytServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecommendationTest extends ModonTestCase {
	/**
	 * The second seeker, who writes recommendations to the seeded user "1" in these tests.
	 */
	private static final String OTHER = "seeker2@example.com", OTHER_PASSWORD = "secret2";

	/** The device's contacts provider, with one contact that has an email address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection and selection and always returns the same single row, so any
		 * contact query sees one contact.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Email._ID, Email.DISPLAY_NAME, Email.DATA });
			c.addRow(new Object[] { 1, "Omar Khalil", OTHER });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing, because the tests only read contacts.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Signs the user in afresh on Home (as after a sign-out), goes to My profile, once it shows follows its link to My
	 * Recommendations and waits until the lists have loaded.
	 */
	private MyRecommendation open(String user, String password) {
		// Dropping the client's cookies, the model's user data and the cache files makes the new
		// sign-in independent of the previous user.
		new BaytServiceManager().getClient().getCookieStore().clear();
		AppModel.getAppModel().clearUserData();
		AppModel.getAppModel().deleteCacheFiles(RuntimeEnvironment.getApplication());
		Home home = signIn(user, password);
		home.findViewById(R.id.personal_infoArea).performClick();
		MyProfile profile = start(MyProfile.class, nextStarted(home));
		// user_image existing shows that the profile has been rendered.
		waitUntil(() -> profile.findViewById(R.id.user_image) != null);
		LinearLayout items = (LinearLayout) profile.findViewById(R.id.profile_item_list);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView name = (TextView) items.getChildAt(i).findViewById(R.id.profile_item_name);
			// Only the row named My Recommendations is clicked.
			if (name != null && name.getText().toString().equals("My Recommendations"))
				items.getChildAt(i).performClick();
		}
		MyRecommendation a = start(MyRecommendation.class, nextStarted(profile));
		// Taken right after start, the latest dialog is the loading dialog, so its dismissal marks
		// that the lists have loaded.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		return a;
	}

	/** The tab's list once it shows the given number of rows. */
	private ListView list(MyRecommendation a, int tab, int area, int rows) {
		// rows includes the header where the tab's list has one, and it is also bounded by how
		// many rows fit on screen.
		a.findViewById(tab).performClick();
		waitUntil(() -> list(a, area) != null && list(a, area).getChildCount() == rows);
		return list(a, area);
	}

	private static ListView list(MyRecommendation a, int area) {
		return (ListView) a.findViewById(area).findViewById(R.id.recommendation_listview);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Fails unless each row of the list shows the publish or unpublish button that its recommendation's state asks for. */
	private static void assertRowsShowTheirState(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Child i shows adapter position firstVisible + i, so the state is read for the item
			// the row currently displays; this catches recycled rows that keep a stale button.
			boolean published = ((Recommendations) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).isPublished;
			ImageButton shown = row.findViewById(published ? R.id.myrec_action_btn_unpublish : R.id.myrec_action_btn_publish);
			assertEquals(View.VISIBLE, shown.getVisibility());
			// Both the visible button and its drawable resource must match the state.
			assertEquals(published ? R.drawable.unpublish : R.drawable.publish, shadowOf(shown.getDrawable()).getCreatedFromResId());
		}
	}

	private void ask(String name, String email) throws Exception {
		// remindedOn starts empty, so the request can still be reminded.
		api.store.insert("asks", new JSONObject().put("userId", "1").put("name", name).put("email", email)
				.put("message", "Please recommend me").put("date", "2024-05-01").put("remindedOn", ""));
	}

	private JSONObject recommendation(boolean published) throws Exception {
		// Written by user "2" to user "1" with the given published flag; later assertions read
		// isPublished from the returned record.
		return api.store.insert("recommendations", new JSONObject().put("fromUserId", "2").put("toUserId", "1").put("relation", "manager")
				.put("type", "rec").put("text", "Sami is a careful engineer.").put("date", "2024-05-03").put("isPublished", published)
				.put("company", "Najd Retail").put("position", "Sales Team Leader"));
	}

	@Test
	public void askWithAPickedContactShowsUnderPending() {
		MyRecommendation a = open(SEEKER, SEEKER_PASSWORD);
		a.findViewById(R.id.askrec_ask_email).performClick();
		AskRecommendationWindow ask = start(AskRecommendationWindow.class, nextStarted(a));
		ask.findViewById(R.id.pick_contact).performClick();
		Intent pick = nextStarted(ask);
		// The permission and the provider must be in place before the contacts screen starts and
		// queries.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Registered under the contacts authority so that the picker's query reaches Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ContactsListActivity contacts = start(ContactsListActivity.class, pick);
		waitUntil(() -> contacts.getListView().getChildCount() == 1);
		assertEquals(OTHER, text(contacts.getListView().getChildAt(0), android.R.id.text2));
		// The id 1 matches the _ID in Contacts' only row.
		contacts.getListView().performItemClick(contacts.getListView().getChildAt(0), 0, 1);
		// Hands the contact screen's result back to the ask window as if that screen had finished.
		shadowOf(ask).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("Omar Khalil", text(ask, R.id.friend_msg_name));
		assertEquals(OTHER, text(ask, R.id.rec_msg_to));

		ask.findViewById(R.id.friend_send_msg).performClick();
		waitUntil(() -> "Your invitation has been sent.".equals(ShadowToast.getTextOfLatestToast()));
		MyRecommendation back = start(MyRecommendation.class, nextStarted(ask));
		// Two rows: the header and the one new request.
		ListView pending = list(back, R.id.myrec_pending_req, R.id.myrec_list_area_pending, 2);
		assertEquals("Recommendation requests you sent (1)", text(pending.getChildAt(0), R.id.myrec_header_text));
		assertEquals("Omar Khalil", text(pending.getChildAt(1), R.id.myrec_name));
		assertEquals("1", text(back, R.id.myrec_pending_req_count));
		// The stored request message must equal the message the ask window showed.
		assertEquals(text(ask, R.id.friend_msg_message), api.store.find("asks", "email", OTHER).optString("message"));
	}

	@Test
	public void theAskedUserWritesARecommendationButNotAnEmptyOne() throws Exception {
		// User "1" asks OTHER, so OTHER sees a request to recommend.
		ask("Omar Khalil", OTHER);
		MyRecommendation a = open(OTHER, OTHER_PASSWORD);
		ListView pending = list(a, R.id.myrec_pending_req, R.id.myrec_list_area_pending, 2);
		assertEquals("Requests for you to recommend (1)", text(pending.getChildAt(0), R.id.myrec_header_text));
		assertEquals("Sami Haddad", text(pending.getChildAt(1), R.id.myrec_name));
		pending.getChildAt(1).findViewById(R.id.myrec_action_btn_recommend).performClick();
		SubmitRecommendationWindow w = start(SubmitRecommendationWindow.class, nextStarted(a));

		w.findViewById(R.id.myrec_submit_send_msg).performClick();
		// The empty message is refused locally, so the toast is there without waiting.
		assertEquals("Please enter Recommendation Message", ShadowToast.getTextOfLatestToast());
		((Spinner) w.findViewById(R.id.myrec_submit_relations)).setSelection(1);
		((EditText) w.findViewById(R.id.myrec_submit_recommendation_message)).setText("Sami is a careful engineer.");
		// Item 1 of the relation spinner, chosen above, is what the store records as manager.
		w.findViewById(R.id.myrec_submit_send_msg).performClick();
		waitUntil(() -> "Recommendation submitted!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject rec = api.store.find("recommendations", "fromUserId", "2");
		assertEquals("1", rec.optString("toUserId"));
		assertEquals("manager", rec.optString("relation"));
		assertEquals("Sami is a careful engineer.", rec.optString("text"));
		// Submitting removes the ask that led to it.
		assertNull(api.store.find("asks", "email", OTHER));

		MyRecommendation back = start(MyRecommendation.class, nextStarted(w));
		back.findViewById(R.id.myrec_pending_req).performClick();
		// With no request left, the pending list is hidden.
		waitUntil(() -> !list(back, R.id.myrec_list_area_pending).isShown());
		assertEquals("0", text(back, R.id.myrec_pending_req_count));
	}

	@Test
	public void theAskerSeesItUnderReceivedAndTheWriterUnderGiven() throws Exception {
		recommendation(false);
		// A fresh open for each user shows the same record from both sides.
		View received = list(open(SEEKER, SEEKER_PASSWORD), R.id.myrec_recvd_req, R.id.myrec_list_area, 1).getChildAt(0);
		assertEquals("Omar Khalil", text(received, R.id.myrec_name));
		assertEquals("Sales Team Leader", text(received, R.id.myrec_position));
		assertEquals("Sami is a careful engineer.", text(received, R.id.myrec_desc));

		View given = list(open(OTHER, OTHER_PASSWORD), R.id.myrec_sent_req, R.id.myrec_list_area_sent, 1).getChildAt(0);
		assertEquals("Sami Haddad", text(given, R.id.myrec_name));
		assertEquals("Software Developer", text(given, R.id.myrec_position));
		assertEquals("Sami is a careful engineer.", text(given, R.id.myrec_desc));
	}

	@Test
	public void publishUnpublishDeleteWithdrawAndRemindLastAfterAReload() throws Exception {
		// Four records, first published and the rest not; with two visible rows the list can
		// scroll.
		JSONObject first = recommendation(true), second = recommendation(false);
		recommendation(false);
		recommendation(false);
		ask("Omar Khalil", OTHER);
		ask("Lina Nasser", "lina@mail.example");
		MyRecommendation a = open(SEEKER, SEEKER_PASSWORD);
		ListView received = list(a, R.id.myrec_recvd_req, R.id.myrec_list_area, 2);
		// Row 1 holds second, which is unpublished; the same button swaps to the unpublish image
		// once the server answers.
		ImageButton publish = (ImageButton) received.getChildAt(1).findViewById(R.id.myrec_action_btn_publish);
		publish.performClick();
		waitUntil(() -> shadowOf(publish.getDrawable()).getCreatedFromResId() == R.drawable.unpublish);
		ImageButton unpublish = (ImageButton) received.getChildAt(0).findViewById(R.id.myrec_action_btn_unpublish);
		unpublish.performClick();
		waitUntil(() -> shadowOf(unpublish.getDrawable()).getCreatedFromResId() == R.drawable.publish);
		assertTrue(second.optBoolean("isPublished"));
		assertFalse(first.optBoolean("isPublished"));
		// Three steps down and then back to the top by the same 450, with the state checked after
		// every layout so that recycled rows are covered.
		for (int dy : new int[] { 150, 150, 150, -450 }) {
			received.scrollListBy(dy);
			waitUntil(() -> !received.isLayoutRequested());
			assertRowsShowTheirState(received);
		}
		// Deletes row 0, which holds first, leaving 3 of the 4.
		received.getChildAt(0).findViewById(R.id.myrec_trash_btn).performClick();
		waitUntil(() -> received.getAdapter().getCount() == 3);

		// The header plus both asks.
		ListView pending = list(a, R.id.myrec_pending_req, R.id.myrec_list_area_pending, 3);
		assertEquals("2", text(a, R.id.myrec_pending_req_count));
		// Reminds OTHER's request, after which its remind button hides.
		pending.getChildAt(1).findViewById(R.id.myrec_action_btn_remind).performClick();
		waitUntil(() -> "Remind request has been sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, pending.getChildAt(1).findViewById(R.id.myrec_action_btn_remind).getVisibility());
		// Withdraws the second request, taking the count from 2 to 1.
		pending.getChildAt(2).findViewById(R.id.myrec_trash_btn).performClick();
		waitUntil(() -> pending.getChildCount() == 2);
		assertEquals("1", text(a, R.id.myrec_pending_req_count));
		assertEquals("Recommendation requests you sent (1)", text(pending.getChildAt(0), R.id.myrec_header_text));

		// Reloaded from the server: first was deleted, so row 0 now holds second, which was
		// published earlier and shows only unpublish.
		MyRecommendation again = open(SEEKER, SEEKER_PASSWORD);
		View rec = list(again, R.id.myrec_recvd_req, R.id.myrec_list_area, 2).getChildAt(0);
		assertEquals(View.VISIBLE, rec.findViewById(R.id.myrec_action_btn_unpublish).getVisibility());
		assertEquals(View.GONE, rec.findViewById(R.id.myrec_action_btn_publish).getVisibility());
		View asked = list(again, R.id.myrec_pending_req, R.id.myrec_list_area_pending, 2).getChildAt(1);
		assertEquals("Omar Khalil", text(asked, R.id.myrec_name));
		// The stored remindedOn also hides remind after the reload.
		assertEquals(View.GONE, asked.findViewById(R.id.myrec_action_btn_remind).getVisibility());
		assertEquals("1", text(again, R.id.myrec_pending_req_count));
		assertFalse(api.store.find("asks", "email", OTHER).optString("remindedOn").isEmpty());
		// Exactly one reminder mail was sent.
		assertEquals(1, api.store.all("mails", "kind", "recommendation_remind").size());
	}

	@Test
	public void aRefusedRemindTappedAgainLeavesPublishWorking() throws Exception {
		JSONObject rec = recommendation(false);
		ask("Omar Khalil", OTHER);
		MyRecommendation a = open(SEEKER, SEEKER_PASSWORD);
		// Set in the store after the lists loaded, so the screen still offers remind while the
		// server refuses it with status 400.
		api.store.find("asks", "email", OTHER).put("remindedOn", "2024-05-02"); // reminded meanwhile on the website
		View remind = list(a, R.id.myrec_pending_req, R.id.myrec_list_area_pending, 2).getChildAt(1).findViewById(R.id.myrec_action_btn_remind);
		remind.performClick();
		waitUntil(() -> "Could not send the remind request (400)".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap after the refusal; the publish that follows must still reach the store.
		remind.performClick();
		list(a, R.id.myrec_recvd_req, R.id.myrec_list_area, 1).getChildAt(0).findViewById(R.id.myrec_action_btn_publish).performClick();
		waitUntil(() -> rec.optBoolean("isPublished"));
	}

	@Test
	public void aWithdrawnAskAndAPublishLastWhenTheListsComeFromTheCache() throws Exception {
		JSONObject rec = recommendation(false);
		ask("Omar Khalil", OTHER);
		ask("Lina Nasser", "lina@mail.example");
		MyRecommendation a = open(SEEKER, SEEKER_PASSWORD);
		list(a, R.id.myrec_recvd_req, R.id.myrec_list_area, 1).getChildAt(0).findViewById(R.id.myrec_action_btn_publish).performClick();
		// Waits for both the store and the model, so the published state is in the model before
		// the cache is read.
		waitUntil(() -> rec.optBoolean("isPublished") && AppModel.getAppModel().myrecrecommendations.get(0).isPublished);
		// Child 2 is the second request; withdrawing it leaves a count of 1.
		list(a, R.id.myrec_pending_req, R.id.myrec_list_area_pending, 3).getChildAt(2).findViewById(R.id.myrec_trash_btn)
				.performClick();
		waitUntil(() -> "1".equals(text(a, R.id.myrec_pending_req_count)));

		// With the server stopped and the user data cleared but the cache files kept, the new
		// screen can only fill its lists from the cache.
		api.stop();
		AppModel.getAppModel().clearUserData();
		MyRecommendation offline = start(MyRecommendation.class);
		assertEquals("1", text(offline, R.id.myrec_pending_req_count));
		assertRowsShowTheirState(list(offline, R.id.myrec_recvd_req, R.id.myrec_list_area, 1));
		// The cache holds the state after the publish, not the state first loaded.
		assertTrue(AppModel.getAppModel().myrecrecommendations.get(0).isPublished);
	}
}
