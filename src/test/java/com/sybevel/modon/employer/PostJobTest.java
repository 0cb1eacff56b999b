/*
 * Posts a job as the seeded employer and follows it through the store, the employer's MyJobs list
 * and a seeker's JobsList search. Required fields are checked twice. First, a missing title blocks
 * the request. Second, under the Arabic locale, the location is required both while the country
 * list is still loading and when its prompt row is left selected.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.screens.JobsList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class PostJobTest extends EmployerTestCase {

	@Test
	public void aPostedJobIsListedAndFoundBySeekers() {
		signInEmployer();
		PostJob post = start(PostJob.class);
		// The location is picked by its text; the other spinners are picked by position.
		pick(post, R.id.job_location, "Qatar");
		pick(post, R.id.job_catogory, 1);
		pick(post, R.id.job_role, 2);
		pick(post, R.id.job_level, 3);
		pick(post, R.id.job_timing, 1);
		((EditText) post.findViewById(R.id.job_description)).setText("Keep the books of our Doha branch.");
		((EditText) post.findViewById(R.id.jb_skills)).setText("IFRS, Excel");

		post.findViewById(R.id.btnSubmit).performClick();
		// The title error is set at once on the field, so no job may reach the store.
		assertEquals("Required", ((EditText) post.findViewById(R.id.job_title)).getError().toString());
		// One looper pass lets anything the click posted run before the store is checked.
		waitUntil(() -> true);
		assertNull(api.store.find("jobs", "jobTitle", "Branch Accountant"));

		((EditText) post.findViewById(R.id.job_title)).setText("Branch Accountant");
		post.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> "Job Post Successfully".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject job = api.store.find("jobs", "jobTitle", "Branch Accountant");
		// The picked country is stored by its ISO code.
		assertEquals("QA", job.optString("countryIso"));
		assertEquals("Accounting", job.optJSONArray("jobDetails").optJSONObject(1).optString("value"));

		MyJobs mine = start(MyJobs.class);
		ListView list = (ListView) mine.findViewById(R.id.myjobs_list);
		waitUntil(() -> list.getAdapter() != null);
		// The new job is row 2, after the two seeded jobs.
		assertEquals("Branch Accountant", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.jobTitle)).getText());

		Intent search = new Intent(RuntimeEnvironment.getApplication(), JobsList.class)
				.putExtra("searchKey", "accountant").putExtra("regionIso", "QA");
		JobsList found = start(JobsList.class, search);
		// The title starts with the hit count, so a title starting with "1 " means the search
		// found only this job.
		waitUntil(() -> ((TextView) found.findViewById(R.id.title)).getText().toString().startsWith("1 "));
	}

	@Test
	@Config(qualifiers = "ar")
	public void theLocationIsRequiredWhileTheCountriesLoadAndOnTheArabicPrompt() {
		// The Arabic language is stored before sign-in, so the screens open in the language the ar
		// qualifier selects.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "ar").commit();
		signInEmployer();
		final PostJob post;
		// the stand-in answers under its own lock, so holding it keeps the countries back
		synchronized (api) {
			post = start(PostJob.class);
			// Submitting while the countries are held back means there is no location yet.
			post.findViewById(R.id.btnSubmit).performClick();
		}
		assertEquals("Enter required Field", ShadowToast.getTextOfLatestToast());

		pick(post, R.id.job_role, 2);
		pick(post, R.id.job_level, 3);
		((EditText) post.findViewById(R.id.job_title)).setText("Branch Accountant");
		((EditText) post.findViewById(R.id.job_description)).setText("Keep the books of our Doha branch.");
		((EditText) post.findViewById(R.id.jb_skills)).setText("IFRS, Excel");
		// The countries have arrived, but none has been picked, so the prompt row is still
		// selected.
		waitUntil(() -> ((Spinner) post.findViewById(R.id.job_location)).getCount() > 1);
		// The reset keeps the first, identical toast from passing this check.
		ShadowToast.reset();
		post.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Enter required Field", ShadowToast.getTextOfLatestToast());
	}
}
