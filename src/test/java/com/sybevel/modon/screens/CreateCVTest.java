package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CreateCVTest extends JobsTestCase {

	/** Clicks the step's next button and returns the error toast it shows. */
	private String refused(Activity a, int next) {
		a.findViewById(next).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks the entry with this text in the spinner, as the user does, and lets the screen react. */
	private void choose(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		waitUntil(() -> s.getAdapter() != null && position(s, item) > 0);
		s.setSelection(position(s, item));
	}

	@SuppressWarnings("unchecked")
	private static int position(Spinner s, String item) {
		return ((ArrayAdapter<String>) s.getAdapter()).getPosition(item);
	}

	/** Opens the date popup with the button and confirms month/year in it. */
	private void pickDate(Activity a, int button, int year, int month) {
		a.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) popup.getContentView().findViewById(R.id.datepicker_control_datepicker)).updateDate(year, month - 1, 1);
		popup.getContentView().findViewById(R.id.datepicker_control_ok).performClick();
	}

	@Test
	public void theWizardCreatesACVThatMyCVsThenLists() throws Exception {
		MyCVs list = myCVs(1);
		list.findViewById(R.id.mycv_upload).performClick();

		CVAddPersonalInfo personal = start(CVAddPersonalInfo.class, nextStarted(list));
		waitUntil(() -> ((Spinner) personal.findViewById(R.id.cv_per_visa)).getAdapter() != null);
		assertEquals("All fields are required", refused(personal, R.id.cv_add_target_job));
		type(personal, R.id.cv_per_dialing_code, "971");
		type(personal, R.id.cv_per_mobile, "509876543");
		choose(personal, R.id.cv_per_visa, "Citizen");
		personal.findViewById(R.id.cv_add_target_job).performClick();

		ActivityController<CVTargetJob> targetJob = Robolectric.buildActivity(CVTargetJob.class, nextStarted(personal)).setup();
		CVTargetJob target = targetJob.get();
		type(target, R.id.cv_target_job_title, "Android Developer");
		assertEquals("Please select at least one target job location.", refused(target, R.id.cv_add_experience));
		target.findViewById(R.id.cv_target_job_loc).performClick();
		CVTargetJobLocation locations = start(CVTargetJobLocation.class, nextStarted(target));
		ListView locs = (ListView) locations.findViewById(R.id.cv_target_job_location);
		for (int i = 0; i < locs.getCount(); i++)
			if (locs.getItemAtPosition(i).equals("United Arab Emirates") || locs.getItemAtPosition(i).equals("Qatar"))
				locs.performItemClick(null, i, i);
		locations.findViewById(R.id.cv_target_job_location_done).performClick();
		assertTrue(locations.isFinishing());
		targetJob.pause().resume();
		assertEquals("United Arab Emirates, Qatar", ((TextView) target.findViewById(R.id.cv_selected_target_job_loc)).getText().toString());
		choose(target, R.id.cv_career_level, "Mid career");
		target.findViewById(R.id.cv_add_experience).performClick();

		CVAddExperience experience = start(CVAddExperience.class, nextStarted(target));
		assertEquals("Please select the start date.", refused(experience, R.id.cv_add_education));
		pickDate(experience, R.id.cv_start_date_button, 2019, 3);
		pickDate(experience, R.id.cv_end_date_button, 2023, 11);
		choose(experience, R.id.reg_country, "United Arab Emirates");
		choose(experience, R.id.reg_city, "Dubai");
		type(experience, R.id.cv_add_exp_company, "Gulf Apps");
		type(experience, R.id.cv_add_exp_position, "Mobile Developer");
		type(experience, R.id.cv_add_exp_work_desc, "Android apps for banks.");
		choose(experience, R.id.cv_add_exp_industry, "Banking and Finance");
		choose(experience, R.id.cv_add_exp_jobrole, "Software Development");
		experience.findViewById(R.id.cv_add_education).performClick();

		CVAddEducation education = start(CVAddEducation.class, nextStarted(experience));
		assertEquals("Please select your degree.", refused(education, R.id.cv_submit));
		choose(education, R.id.cv_edu_degree, "Bachelor's degree");
		type(education, R.id.cv_edu_institution, "University of Jordan");
		pickDate(education, R.id.cv_completion_date_button, 2017, 6);
		choose(education, R.id.reg_country, "Jordan");
		choose(education, R.id.reg_city, "Amman");
		education.findViewById(R.id.cv_submit).performClick();
		waitUntil(() -> shadowOf(education).peekNextStartedActivity() != null);

		MyCVs after = start(MyCVs.class, nextStarted(education));
		assertEquals("Your CV has been created.",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		ListView cvs = (ListView) after.findViewById(R.id.cv_list);
		waitUntil(() -> cvs.getChildCount() == 2);
		assertEquals("Android Developer", ((TextView) cvs.getChildAt(1).findViewById(R.id.cv_title)).getText().toString());

		List<JSONObject> mine = api.store.all("cvs", "userId", "1");
		assertEquals(2, mine.size());
		JSONObject cv = mine.get(1).getJSONObject("cv");
		assertEquals("[\"AE\",\"QA\"]", field(cv, "targetJob", "location").toString());
		JSONObject start = (JSONObject) field(cv, "experience", "startDate"), end = (JSONObject) field(cv, "experience", "endDate");
		assertEquals("3/2019 11/2023", start.get("month") + "/" + start.get("year") + " " + end.get("month") + "/" + end.get("year"));
		assertEquals("DXB", ((JSONObject) field(cv, "experience", "location")).get("city"));
		assertEquals("Gulf Apps", field(cv, "experience", "companyName"));
		assertEquals("2", field(cv, "education", "degree"));
		assertEquals("AMM", ((JSONObject) field(cv, "education", "location")).get("city"));
	}

	/** A field's value in a section of the CV as the wizard sent it. */
	private static Object field(JSONObject cv, String section, String name) throws Exception {
		JSONArray sections = cv.getJSONArray("cvSections");
		for (int i = 0; i < sections.length(); i++)
			if (section.equals(sections.getJSONObject(i).getString("name"))) {
				JSONArray fields = sections.getJSONObject(i).getJSONArray("fields");
				for (int f = 0; f < fields.length(); f++)
					if (name.equals(fields.getJSONObject(f).getString("name")))
						return fields.getJSONObject(f).get("value");
			}
		return null;
	}

	@Test
	public void aSixthCVIsRefused() throws Exception {
		for (int i = 2; i <= 5; i++)
			api.store.insert("cvs", new JSONObject().put("id", "" + (10 + i)).put("cvID", 10 + i).put("userId", "1")
					.put("title", "CV " + i).put("fileName", "cv.pdf"));
		MyCVs list = myCVs(5);
		list.findViewById(R.id.mycv_upload).performClick();
		assertEquals("You can have at most 5 CVs.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
