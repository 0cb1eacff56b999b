/*
 * Tests of finding friends who work at a job's company. The Facebook load started from JobDetail's
 * friends popup updates the detail screen's count and feeds FriendsList. Signing in to LinkedIn
 * then merges its connections into the same list. A second test gives the Facebook client a token
 * the fake server refuses and checks that SocialMedia reports a failed result to its event
 * listener.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.model.AppModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FriendsListTest extends SocialTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void facebookFriendsAtTheCompanyAreCountedListedAndLinkedInAddsItsConnectionsThere() {
		JobDetail d = detail(1);
		d.findViewById(R.id.job_details_friends_layout).performClick();
		shadowOf(d.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.friends_add_facebook).performClick();
		// The load is asynchronous, so the test polls the count text until it appears rather than
		// asserting at once.
		waitUntil(() -> text(d, R.id.company_friends_count).equals("1 friends work here"));
		assertEquals("1 new friends found", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.job_details_friends_layout).performClick();
		FriendsList f = start(FriendsList.class, nextStarted(d));
		ListView list = f.findViewById(R.id.friends_listview);
		// texts joins every visible TextView followed by "|", so a row reads as name|title|.
		assertEquals("Lina Khoury|QA Engineer|", texts(row(list, 0)));

		f.findViewById(R.id.add_linkedin_friends).performClick();
		signInToLinkedIn(f);
		assertEquals("2 friends work in this company", text(f, R.id.friendlist_friend_count));
		// After the merge, Lina stays first and Karim is added as the second row. The visible
		// LinkedIn icon on row 0 shows that a friend found on both networks is kept as one row.
		assertEquals("Lina Khoury|QA Engineer|Karim Nasser|Senior Developer|", texts(row(list, 0)) + texts(row(list, 1)));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.friend_linkedin_smallicon).getVisibility());
		ImageView picture = row(list, 1).findViewById(R.id.friend_pic);
		// The picture arrives asynchronously; the test waits until the ImageView holds a bitmap
		// before checking its size.
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(80, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// Once LinkedIn connections are in, the button to add them is hidden.
		assertEquals(View.GONE, f.findViewById(R.id.add_linkedin_friends).getVisibility());
	}

	@Test
	public void aFacebookTokenTheServerRefusesIsAFailedLoad() {
		JobDetail d = detail(1);
		// The expiry is set one hour ahead (3,600,000 ms), so the token is not expired locally and
		// only the server's refusal can make the load fail.
		AppModel.getAppModel().facebook.setAccessToken("kept-from-an-earlier-run");
		AppModel.getAppModel().facebook.setAccessExpires(System.currentTimeMillis() + 3600000);
		List<SocialMedia.AsyncTaskResult> results = new ArrayList<SocialMedia.AsyncTaskResult>();
		// Every result the listener receives is collected so the test can wait for the first one.
		SocialMedia.getInstance().setEventListener(results::add);
		SocialMedia.getInstance().LoadProfileFromFacebook(d);
		waitUntil(() -> !results.isEmpty());
		// TaskStatus false is how SocialMedia marks a failed load.
		assertFalse(results.get(0).TaskStatus);
	}
}
