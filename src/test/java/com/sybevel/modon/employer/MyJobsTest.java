/*
 * Walks the employer's job screens. MyJobs lists the seeded jobs, and JobDetail activates an
 * expired job and opens the applicant statuses. StatusListing then leads to CVList with the
 * applicants for that status. A job description with special characters must reach its WebView
 * intact. clickRow and waitStarted let each step take the intent that the previous screen started.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyJobsTest extends EmployerTestCase {

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static void clickRow(ListView l, int pos) {
		// The row view is built fresh from the adapter and passed to performItemClick together
		// with its position and an id of 0.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, 0);
	}

	Intent waitStarted(Activity a) {
		// Peeks first so the intent stays queued for nextStarted. This is for screens that start
		// the next one only after a request returns.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	@Test
	public void myJobsOpenAJobThatIsActivatedAndWhoseStatusesListTheApplicants() {
		signInEmployer();
		MyJobs mine = start(MyJobs.class);
		ListView jobs = list(mine, R.id.myjobs_list);
		waitUntil(() -> jobs.getAdapter() != null);
		assertEquals(2, jobs.getAdapter().getCount());
		TextView row = (TextView) jobs.getAdapter().getView(1, null, jobs).findViewById(R.id.status);
		// Row 1 is the expired job that the test activates next.
		assertEquals("Status: Expired", row.getText().toString());

		clickRow(jobs, 1);
		JobDetail office = start(JobDetail.class, nextStarted(mine));
		waitUntil(() -> "Office Administrator".equals(((TextView) office.findViewById(R.id.jobTitle)).getText().toString()));
		office.findViewById(R.id.btnActivate).performClick();
		// The wait is for this exact text, because a toast from an earlier step may still be the
		// latest one.
		waitUntil(() -> "Job is Activated".equals(ShadowToast.getTextOfLatestToast()));
		// The status changed in the server's store, not just on the screen.
		assertEquals("active", api.store.find("jobs", "id", "501").optString("status"));

		clickRow(jobs, 0);
		JobDetail lead = start(JobDetail.class, nextStarted(mine));
		lead.findViewById(R.id.btnStatus).performClick();
		StatusListing statuses = start(StatusListing.class, waitStarted(lead));
		ListView rows = list(statuses, R.id.JobStatuslistview);
		assertEquals("Status: New", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.status_title)).getText().toString());

		clickRow(rows, 0);
		CVList cvs = start(CVList.class, waitStarted(statuses));
		ListView applicants = list(cvs, R.id.CVlistview);
		assertEquals(2, applicants.getAdapter().getCount());
		assertEquals("Ahmed Saleh", ((TextView) applicants.getAdapter().getView(0, null, applicants).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aJobDescriptionKeepsAHashAPercentAndArabicText() throws Exception {
		signInEmployer();
		// The description is changed in the store before JobDetail fetches job 501.
		api.store.find("jobs", "id", "501").put("jobDescription", "C# or 100% Excel, مطلوب");
		JobDetail job = start(JobDetail.class, new Intent(RuntimeEnvironment.getApplication(), JobDetail.class).putExtra("job_id", "501"));
		WebView page = job.findViewById(R.id.jobDescription);
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("C# or 100% Excel, مطلوب"));
	}
}
