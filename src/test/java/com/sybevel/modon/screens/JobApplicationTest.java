/*
 * Tests of the seeker's job applications. applications() signs in, makes the server forget the
 * session, taps Home's tile and waits until AppModel.appliedJobList fills. The tests then check
 * the active and expired lists and one application's detail. They also check that unapplying
 * removes the application from the fake store and the list, and how the screen handles an answer
 * that replaces the list already kept in AppModel. The last test checks that unapplying an unknown
 * id leaves the detail open.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.services.BaytServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class JobApplicationTest extends JobsTestCase {

	/**
	 * Starts the app's Home signed in through the stored credentials, lets the server forget the session and taps its
	 * Job Applications tile, until the list is in.
	 */
	private ActivityController<JobApplication> applications() {
		Home home = signIn(SEEKER, SEEKER_PASSWORD);
		// With the session dropped, the list must still load using only the stored credentials.
		new BaytServiceManager().getClient().getCookieStore().clear();
		home.findViewById(R.id.job_applicationArea).performClick();
		// The controller is returned, not just the activity, so a test can drive pause and resume
		// later.
		ActivityController<JobApplication> c = Robolectric.buildActivity(JobApplication.class, nextStarted(home)).setup();
		// The list has loaded once the model's applied job list is non-empty; the rows are read
		// only after that.
		waitUntil(() -> !AppModel.getAppModel().appliedJobList.isEmpty());
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void applicationsAreListedUnderActiveAndExpiredAndOneShowsItsDetail() {
		JobApplication a = applications().get();
		ListView list = a.findViewById(R.id.job_application_list);
		// Only the one active application is listed at first; the expired one appears after
		// switching tabs.
		assertEquals("Java Team Lead|Acme Trading LLC - Dubai, United Arab Emirates|Applied on:|2024-04-25|\n", rows(list));

		row(list, 0).performClick();
		AppliedJobDetail d = start(AppliedJobDetail.class, nextStarted(a));
		assertEquals("2024-04-25", text(d, R.id.job_applied_date));
		assertEquals("3", text(d, R.id.job_other_app_count));
		assertEquals("2", text(d, R.id.job_viewed_app));
		assertEquals("Not Yet", text(d, R.id.job_is_app_viewed));
		// The progress image is identified by the resource it was created from, via its shadow.
		assertEquals(R.drawable.progress_1, shadowOf(((ImageView) d.findViewById(R.id.job_cv_rel_prog)).getDrawable()).getCreatedFromResId());

		// The expired button swaps the same ListView's rows to expired applications and changes
		// the header.
		a.findViewById(R.id.btn_expirejob).performClick();
		assertEquals("Software Developer Intern|Doha Labs - Doha, Qatar|Applied on:|2019-11-20|\n", rows(list));
		assertEquals("Expired", text(a, R.id.job_app_header_text));
	}

	@Test
	public void unapplyRemovesTheApplicationFromTheListAndTheReplacement() {
		ActivityController<JobApplication> c = applications();
		JobApplication a = c.get();
		ListView list = a.findViewById(R.id.job_application_list);
		row(list, 0).performClick();
		AppliedJobDetail d = start(AppliedJobDetail.class, nextStarted(a));
		d.findViewById(R.id.btnUnApply).performClick();
		waitUntil(d::isFinishing);
		// Job 6 is the expired application, so it being the only one left shows that the unapply
		// removed exactly the active one.
		assertEquals("6", api.store.find("applications", "userId", "1").optString("jobId")); // only the expired one is left
		assertEquals(1, api.store.all("applications", "userId", "1").size());

		// A pause and resume cycle is what lets the screen show the list again after returning
		// from the detail. It now has no active row left.
		c.pause().resume();
		assertEquals("", rows(list));
	}

	@Test
	public void anActiveApplicationInTheAnswerIsListedWhenTheKeptListHadNone() throws Exception {
		Home home = signIn(SEEKER, SEEKER_PASSWORD);
		// The test keeps a reference to the model's list object, seeded with one expired job only.
		ArrayList<Jobs> kept = AppModel.getAppModel().appliedJobList;
		kept.add(new Jobs(new JSONObject().put("jobID", 6).put("jobTitle", "Software Developer Intern").put("jobStatus", "expired")));
		home.findViewById(R.id.job_applicationArea).performClick();
		JobApplication a = start(JobApplication.class, nextStarted(home));
		ListView list = a.findViewById(R.id.job_application_list);
		// The server's answer is in once AppModel holds a different list object than the one kept
		// above.
		waitUntil(() -> AppModel.getAppModel().appliedJobList != kept);
		// The active application from the answer makes the list visible and hides the empty
		// message, even though the kept list had no active job.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.no_active_or_expired_jobs).getVisibility());
		assertEquals("Java Team Lead|Acme Trading LLC - Dubai, United Arab Emirates|Applied on:|2024-04-25|\n", rows(list));
	}

	@Test
	public void unapplyOfAnApplicationNotInTheListDoesNothing() {
		// The detail is opened directly with id 6, while appliedJobList is still empty, so the
		// application is not in the list.
		AppliedJobDetail d = start(AppliedJobDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), AppliedJobDetail.class).putExtra("appliedJobId", 6));
		d.findViewById(R.id.btnUnApply).performClick();
		assertFalse(d.isFinishing());
	}
}
