/*
 * Exercises applying to a job from a JobDetail that detail opens for a job id, after myCVs is
 * called with the number of CVs set up. Depending on the job and the CVs, Apply posts at once,
 * opens MyCVs to pick a CV, opens a Questionnaire whose answers are stored with the application,
 * or asks before opening an external link. Outcomes are read from toasts, alert dialogs, started
 * intents and the applications in the api store.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyJobTest extends JobsTestCase {

	/** The seeded job seeker's application to the job, or null. */
	private JSONObject application(String jobId) {
		// Scans the job's applications for the one whose userId is 1 and returns the first match;
		// if there is none it returns null, so a chained optString would throw.
		for (JSONObject a : api.store.all("applications", "jobId", jobId))
			if (a.optString("userId").equals("1"))
				return a;
		return null;
	}

	@Test
	public void withOneCVApplyPostsAtOnceAndASecondApplyIsRefused() {
		myCVs(1);
		JobDetail d = detail(1);
		d.findViewById(R.id.btn_applyjob).performClick();
		waitUntil(() -> "Job applied successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", application("1").optString("cvId"));

		// The refusal is asserted without any wait, so it must come directly from the tap.
		d.findViewById(R.id.btn_applyjob).performClick();
		assertEquals("You have already applied to this job.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, api.store.all("applications", "jobId", "1").size()); // the second seeker's and this one
	}

	@Test
	public void anApplicationMadeMeanwhileElsewhereIsRefusedWithTheReplacementsMessage() throws Exception {
		myCVs(1);
		JobDetail d = detail(1);
		// Inserted after the detail has loaded, so the screen still lets the request go out, and
		// the server's refusal is shown in an alert.
		api.store.insert("applications", new JSONObject().put("userId", "1").put("jobId", "1").put("cvId", "1"));
		d.findViewById(R.id.btn_applyjob).performClick();
		// A ProgressDialog is also an AlertDialog, so the wait skips it and stops only at the
		// dialog that carries the message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("You have already applied to this job",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		// Still two, so the refused request added nothing.
		assertEquals(2, api.store.all("applications", "jobId", "1").size());
	}

	@Test
	public void withTwoCVsMyCVsPicksTheOneAppliedWith() throws Exception {
		api.store.insert("cvs", new JSONObject().put("id", "7").put("cvID", 7).put("userId", "1").put("title", "Sales Lead")
				.put("lastUpdated", "2023-01-05"));
		myCVs(2);
		JobDetail d = detail(1);
		d.findViewById(R.id.btn_applyjob).performClick();
		Intent pick = nextStarted(d);
		MyCVs picker = start(MyCVs.class, pick);
		ListView list = picker.findViewById(R.id.cv_list);
		waitUntil(() -> list.getChildCount() == 2);
		// Tapping the second row, the CV inserted with id 7, sets the picker's result and finishes
		// it.
		list.getChildAt(1).performClick();
		assertTrue(picker.isFinishing());

		// Robolectric does not deliver the picker's result by itself, so it is handed to JobDetail
		// together with the intent that launched the picker.
		shadowOf(d).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitUntil(() -> "Job applied successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", application("1").optString("cvId"));
	}

	@Test
	public void aJobWithAQuestionnaireOpensItAndItsAnswersAreStored() throws Exception {
		myCVs(1);
		JobDetail d = detail(2);
		d.findViewById(R.id.btn_applyjob).performClick();
		waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		Questionnaire q = start(Questionnaire.class, nextStarted(d));
		LinearLayout form = q.findViewById(R.id.questionnaire_layout);
		// Each of the three question views holds the question text at child 0 and its input at
		// child 1.
		waitUntil(() -> form.getChildCount() == 3);
		assertEquals("1. How many years of Android experience do you have?", texts(form).split("\\|")[0]);

		((ViewGroup) ((ViewGroup) form.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick(); // "2 to 5"
		ViewGroup boxes = (ViewGroup) ((ViewGroup) form.getChildAt(1)).getChildAt(1);
		boxes.getChildAt(0).performClick(); // Kotlin
		boxes.getChildAt(1).performClick(); // Java
		((EditText) ((ViewGroup) form.getChildAt(2)).getChildAt(1)).setText("I like your apps");
		q.findViewById(R.id.editSavebtn).performClick();
		waitUntil(q::isFinishing);
		// A radio answer is stored as one option id, a checkbox answer as an array of ids, and a
		// text answer as the string typed.
		assertEquals("[{\"questionId\":1,\"answer\":2},{\"questionId\":2,\"answer\":[4,5]},{\"questionId\":3,\"answer\":\"I like your apps\"}]",
				application("2").getJSONArray("answers").toString());
	}

	@Test
	public void submitWhileTheQuestionnaireFailedToLoadSendsNothing() {
		// With the server stopped the questions never load; the toast marks the failure, and the
		// submit must then neither send nor finish.
		api.stop();
		Questionnaire q = start(Questionnaire.class, new Intent(RuntimeEnvironment.getApplication(), Questionnaire.class).putExtra("jobId", 2));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		q.findViewById(R.id.editSavebtn).performClick();
		assertFalse(q.isFinishing());
	}

	@Test
	public void anExternalJobAsksThenOpensItsLink() {
		JobDetail d = detail(4);
		d.findViewById(R.id.btn_applyjob).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This job is on an external site. Open it?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The VIEW intent for the job's link is started only after the positive button is pressed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent link = nextStarted(d);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://careers.example/riyadh-systems/jobs/4", link.getDataString());
	}

	@Test
	public void applyAndShareDoNothingOnAJobThatDidNotLoad() {
		JobDetail d = start(JobDetail.class, new Intent(RuntimeEnvironment.getApplication(), JobDetail.class).putExtra("JobId", 99)); // no longer on the server
		// Job 99 fails to load. The wait ends once the latest dialog exists and is no longer
		// showing, and after that none of the three buttons may start anything.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		d.findViewById(R.id.btn_applyjob).performClick();
		d.findViewById(R.id.share_facebook).performClick();
		d.findViewById(R.id.twitter_share).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
	}
}
