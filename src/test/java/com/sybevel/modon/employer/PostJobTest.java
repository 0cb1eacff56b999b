package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.screens.JobsList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PostJobTest extends EmployerTestCase {
	PostJob post;

	void pick(int spinnerId, Object row) {
		Spinner s = (Spinner) post.findViewById(spinnerId);
		waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
		int pos = row instanceof String ? ((ArrayAdapter<String>) s.getAdapter()).getPosition((String) row) : (Integer) row;
		String text = ((TextView) s.getAdapter().getView(pos, null, s)).getText().toString();
		s.setSelection(pos, false);
		waitUntil(() -> s.getSelectedView() != null && text.equals(((TextView) s.getSelectedView()).getText().toString()));
		waitUntil(() -> true);
	}

	@Test
	public void aPostedJobIsListedAndFoundBySeekers() {
		signInEmployer();
		System.err.println("T " + System.currentTimeMillis() + " signInEmployer();");
		post = start(PostJob.class);
		System.err.println("T " + System.currentTimeMillis() + " post = start(PostJob.class);");
		pick(R.id.job_location, "Qatar");
		System.err.println("T " + System.currentTimeMillis() + " pick(R.id.job_location, Qatar);");
		pick(R.id.job_catogory, 1);
		System.err.println("T " + System.currentTimeMillis() + " pick(R.id.job_catogory, 1);");
		pick(R.id.job_role, 2);
		System.err.println("T " + System.currentTimeMillis() + " pick(R.id.job_role, 2);");
		pick(R.id.job_level, 3);
		System.err.println("T " + System.currentTimeMillis() + " pick(R.id.job_level, 3);");
		pick(R.id.job_timing, 1);
		System.err.println("T " + System.currentTimeMillis() + " pick(R.id.job_timing, 1);");
		((EditText) post.findViewById(R.id.job_description)).setText("Keep the books of our Doha branch.");
		System.err.println("T " + System.currentTimeMillis() + " ((EditText) post.findViewById(R.id.job_d");
		((EditText) post.findViewById(R.id.jb_skills)).setText("IFRS, Excel");
		System.err.println("T " + System.currentTimeMillis() + " ((EditText) post.findViewById(R.id.jb_sk");

		post.findViewById(R.id.btnSubmit).performClick();
		System.err.println("T " + System.currentTimeMillis() + " post.findViewById(R.id.btnSubmit).perfor");
		assertEquals("Required", ((EditText) post.findViewById(R.id.job_title)).getError().toString());
		System.err.println("T " + System.currentTimeMillis() + " assertEquals(Required, ((EditText) pos");
		waitUntil(() -> true);
		System.err.println("T " + System.currentTimeMillis() + " waitUntil(() -> true);");
		assertNull(api.store.find("jobs", "jobTitle", "Branch Accountant"));
		System.err.println("T " + System.currentTimeMillis() + " assertNull(api.store.find(jobs, jobTi");

		((EditText) post.findViewById(R.id.job_title)).setText("Branch Accountant");
		System.err.println("T " + System.currentTimeMillis() + " ((EditText) post.findViewById(R.id.job_t");
		post.findViewById(R.id.btnSubmit).performClick();
		System.err.println("T " + System.currentTimeMillis() + " post.findViewById(R.id.btnSubmit).perfor");
		waitUntil(() -> "Job Post Successfully".equals(ShadowToast.getTextOfLatestToast()));
		System.err.println("T " + System.currentTimeMillis() + " waitUntil(() -> Job Post Successfully.");
		JSONObject job = api.store.find("jobs", "jobTitle", "Branch Accountant");
		System.err.println("T " + System.currentTimeMillis() + " JSONObject job = api.store.find(jobs, ");
		assertEquals("QA", job.optString("countryIso"));
		System.err.println("T " + System.currentTimeMillis() + " assertEquals(QA, job.optString(countr");
		assertEquals("Accounting", job.optJSONArray("jobDetails").optJSONObject(1).optString("value"));
		System.err.println("T " + System.currentTimeMillis() + " assertEquals(Accounting, job.optJSONAr");

		MyJobs mine = start(MyJobs.class);
		System.err.println("T " + System.currentTimeMillis() + " MyJobs mine = start(MyJobs.class);");
		ListView list = (ListView) mine.findViewById(R.id.myjobs_list);
		System.err.println("T " + System.currentTimeMillis() + " ListView list = (ListView) mine.findView");
		waitUntil(() -> list.getAdapter() != null);
		System.err.println("T " + System.currentTimeMillis() + " waitUntil(() -> list.getAdapter() != nul");
		assertEquals("Branch Accountant", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.jobTitle)).getText());
		System.err.println("T " + System.currentTimeMillis() + " assertEquals(Branch Accountant, ((Text");

		Intent search = new Intent(RuntimeEnvironment.getApplication(), JobsList.class)
				.putExtra("searchKey", "accountant").putExtra("regionIso", "QA");
		System.err.println("T " + System.currentTimeMillis() + " .putExtra(searchKey, accountant).put");
		JobsList found = start(JobsList.class, search);
		System.err.println("T " + System.currentTimeMillis() + " JobsList found = start(JobsList.class, s");
		waitUntil(() -> ((TextView) found.findViewById(R.id.title)).getText().toString().startsWith("1 "));
		System.err.println("T " + System.currentTimeMillis() + " waitUntil(() -> ((TextView) found.findVi");
	}
}
