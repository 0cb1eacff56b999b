/*
 * Walks the CV creation wizard through personal info, the target job with its location picker,
 * experience and education. It checks what each step refuses, what the NewCV shared through
 * AppModel holds, and the cvSections JSON that the last step posts to the api store. Helpers press
 * a step's next button and read the refusal toast, pick spinner entries by text once they have
 * loaded, and set dates through the popup date picker. Further cases cover the five-CV limit,
 * configuration changes, lists that fail or come back empty, Arabic prompts and resending a draft
 * whose creation failed.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.CheckedListItemAdapter;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.NewCV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import api.ApiServer;

public class CreateCVTest extends JobsTestCase {

	/** Clicks the step's next button and returns the error toast it shows. */
	private String refused(Activity a, int next) {
		a.findViewById(next).performClick();
		// getNextStartedActivity consumes the intent, so a step that advanced anyway fails here,
		// and the toast read afterwards is the one the refusal showed.
		assertNull(shadowOf(a).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks the entry with this text in the spinner, as the user does, and lets the screen react. */
	private void choose(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		// getPosition gives -1 while the item is absent, and requiring more than 0 also rules out
		// the first entry, so the wait lasts until the item itself has loaded.
		waitUntil(() -> s.getAdapter() != null && position(s, item) > 0);
		// setSelection fires the spinner's listener as a user's pick would, so dependent lists
		// such as the cities start loading.
		s.setSelection(position(s, item));
	}

	@SuppressWarnings("unchecked")
	private static int position(Spinner s, String item) {
		// Assumes an ArrayAdapter of strings; any other adapter type throws ClassCastException.
		return ((ArrayAdapter<String>) s.getAdapter()).getPosition(item);
	}

	/** Opens the date popup with the button and confirms month/year in it. */
	private void pickDate(Activity a, int button, int year, int month) {
		a.findViewById(button).performClick();
		// The popup is the application's latest PopupWindow, which the button has just opened.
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
		// With nothing entered, the step refuses with its general message rather than one for a
		// particular field.
		assertEquals("All fields are required", refused(personal, R.id.cv_add_target_job));
		type(personal, R.id.cv_per_dialing_code, "971");
		type(personal, R.id.cv_per_mobile, "509876543");
		choose(personal, R.id.cv_per_visa, "Citizen");
		personal.findViewById(R.id.cv_add_target_job).performClick();

		// Built with a controller so that the screen can be paused and resumed after the location
		// picker finishes, which refreshes the text of the selected locations.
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
		// Pausing and resuming replays the return from the picker, so the step refreshes the
		// chosen locations.
		targetJob.pause().resume();
		assertEquals("United Arab Emirates, Qatar", ((TextView) target.findViewById(R.id.cv_selected_target_job_loc)).getText().toString());
		choose(target, R.id.cv_career_level, "Mid career");
		target.findViewById(R.id.cv_add_experience).performClick();

		CVAddExperience experience = start(CVAddExperience.class, nextStarted(target));
		assertEquals("Please select the start date.", refused(experience, R.id.cv_add_education));
		pickDate(experience, R.id.cv_start_date_button, 2019, 3);
		pickDate(experience, R.id.cv_end_date_button, 2023, 11);
		choose(experience, R.id.reg_country, "United Arab Emirates");
		// The city list loads only after the country is chosen, and choose waits for it.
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
		// Submission is asynchronous, so the test waits for the MyCVs it starts.
		waitUntil(() -> shadowOf(education).peekNextStartedActivity() != null);

		MyCVs after = start(MyCVs.class, nextStarted(education));
		assertEquals("Your CV has been created.",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		ListView cvs = (ListView) after.findViewById(R.id.cv_list);
		// The new CV is the second row, after the seeded one.
		waitUntil(() -> cvs.getChildCount() == 2);
		assertEquals("Android Developer", ((TextView) cvs.getChildAt(1).findViewById(R.id.cv_title)).getText().toString());

		List<JSONObject> mine = api.store.all("cvs", "userId", "1");
		assertEquals(2, mine.size());
		// The created CV is the second of the seeker's entries and holds the cv object the wizard
		// posted.
		JSONObject cv = mine.get(1).getJSONObject("cv");
		// Countries are sent as ISO codes (UAE as AE, Qatar as QA) and cities as codes such as DXB
		// and AMM, while the degree goes as its id.
		assertEquals("[\"AE\",\"QA\"]", field(cv, "targetJob", "location").toString());
		JSONObject start = (JSONObject) field(cv, "experience", "startDate"), end = (JSONObject) field(cv, "experience", "endDate");
		// Months are sent one-based as they were picked, so the March 2019 to November 2023 range
		// reads 3/2019 11/2023.
		assertEquals("3/2019 11/2023", start.get("month") + "/" + start.get("year") + " " + end.get("month") + "/" + end.get("year"));
		assertEquals("DXB", ((JSONObject) field(cv, "experience", "location")).get("city"));
		assertEquals("Gulf Apps", field(cv, "experience", "companyName"));
		assertEquals("2", field(cv, "education", "degree"));
		assertEquals("AMM", ((JSONObject) field(cv, "education", "location")).get("city"));
	}

	/** A field's value in a section of the CV as the wizard sent it. */
	private static Object field(JSONObject cv, String section, String name) throws Exception {
		// Finds the section by name and then the field by name, returning the first match's value;
		// a missing section or field gives null, and an entry without a name throws JSONException.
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
		// Four CVs with ids 12 to 15 join the seeded one, which reaches the limit of five.
		for (int i = 2; i <= 5; i++)
			api.store.insert("cvs", new JSONObject().put("id", "" + (10 + i)).put("cvID", 10 + i).put("userId", "1")
					.put("title", "CV " + i).put("fileName", "cv.pdf"));
		MyCVs list = myCVs(5);
		list.findViewById(R.id.mycv_upload).performClick();
		// Checked without waiting, and no wizard step may have been started.
		assertEquals("You can have at most 5 CVs.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** The first step, once its visa list has come. */
	private CVAddPersonalInfo personalInfo() {
		CVAddPersonalInfo personal = start(CVAddPersonalInfo.class);
		waitUntil(() -> ((Spinner) personal.findViewById(R.id.cv_per_visa)).getAdapter() != null);
		return personal;
	}

	/** Hands the screen a configuration change, as Android does to an activity that handles it itself. */
	private static void rotate(Activity a) {
		// Copies the current configuration so that only the orientation differs.
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Calls onConfigurationChanged directly, without recreating the activity, then idles the
		// main looper so that any work it posted runs before the test goes on.
		a.onConfigurationChanged(turned);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eachStepKeepsWorkingAndWhatWasEnteredAfterAConfigurationChange() throws Exception {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		CVAddPersonalInfo personal = personalInfo();
		type(personal, R.id.cv_per_dialing_code, "971");
		type(personal, R.id.cv_per_mobile, "509876543");
		choose(personal, R.id.cv_per_visa, "Citizen");
		rotate(personal);
		personal.findViewById(R.id.cv_add_target_job).performClick();
		CVTargetJob target = start(CVTargetJob.class, nextStarted(personal));
		// The wizard's steps share one NewCV held by AppModel, so the test reads from it what each
		// step saved.
		NewCV cv = AppModel.getAppModel().GetNewCVObject();
		assertEquals("971 509876543 Citizen", cv.countryDialingCode + " " + cv.mobileNumber + " " + cv.visaStatus);

		type(target, R.id.cv_target_job_title, "Android Developer");
		choose(target, R.id.cv_career_level, "Mid career");
		rotate(target);
		target.findViewById(R.id.cv_target_job_loc).performClick();
		CVTargetJobLocation locations = start(CVTargetJobLocation.class, nextStarted(target));
		ListView locs = (ListView) locations.findViewById(R.id.cv_target_job_location);
		// Looks Qatar up by name in the CheckedListItemAdapter instead of relying on its position
		// in the list.
		int qatar = ((CheckedListItemAdapter) locs.getAdapter()).getPosition("Qatar");
		locs.performItemClick(null, qatar, qatar);
		rotate(locations);
		locations.findViewById(R.id.cv_target_job_location_done).performClick();
		// Done writes the chosen names into the NewCV, so the pick made before the rotation must
		// still be there.
		assertEquals("[Qatar]", String.valueOf(cv.targetJobLocation));
		target.findViewById(R.id.cv_add_experience).performClick();
		CVAddExperience experience = start(CVAddExperience.class, nextStarted(target));
		assertEquals("Android Developer Mid career", cv.targetJobTitle + " " + cv.careerLevel);

		pickDate(experience, R.id.cv_start_date_button, 2019, 3);
		pickDate(experience, R.id.cv_end_date_button, 2023, 11);
		type(experience, R.id.cv_add_exp_company, "Gulf Apps");
		choose(experience, R.id.cv_add_exp_industry, "Banking and Finance");
		rotate(experience);
		// The date labels show the short month name and the year, and they keep the picks through
		// the rotation.
		assertEquals("Mar, 2019 Nov, 2023", text(experience, R.id.cv_start_date) + " " + text(experience, R.id.cv_end_date));
		type(experience, R.id.cv_add_exp_position, "Mobile Developer");
		type(experience, R.id.cv_add_exp_work_desc, "Android apps for banks.");
		choose(experience, R.id.cv_add_exp_jobrole, "Software Development");
		choose(experience, R.id.reg_country, "United Arab Emirates");
		experience.findViewById(R.id.cv_add_education).performClick();
		CVAddEducation education = start(CVAddEducation.class, nextStarted(experience));
		NewCV.Experience e = cv.experience;
		assertEquals("3/2019 11/2023 Gulf Apps Banking and Finance", e.StartDateMonth + "/" + e.StartDateYear + " "
				+ e.EndDateMonth + "/" + e.EndDateYear + " " + e.CompanyName + " " + e.Industry);

		choose(education, R.id.cv_edu_degree, "Bachelor's degree");
		type(education, R.id.cv_edu_institution, "University of Jordan");
		pickDate(education, R.id.cv_completion_date_button, 2017, 6);
		rotate(education);
		choose(education, R.id.reg_country, "Jordan");
		choose(education, R.id.reg_city, "Amman");
		education.findViewById(R.id.cv_submit).performClick();
		// The step posts asynchronously, so the wait counts the seeker's CVs until the created one
		// is stored.
		waitUntil(() -> api.store.all("cvs", "userId", "1").size() == 2);
		JSONObject created = api.store.all("cvs", "userId", "1").get(1).getJSONObject("cv");
		JSONObject completed = (JSONObject) field(created, "education", "completionDate");
		assertEquals("6/2017 University of Jordan 2", completed.get("month") + "/" + completed.get("year") + " "
				+ field(created, "education", "institution") + " " + field(created, "education", "degree"));
	}

	@Test
	public void thePersonalStepTellsThatItsListsDidNotComeAndGoesNoFurther() {
		// Every request for the CV item lists now fails with status 500, a code the toast must
		// report.
		api.routeFirst("GET", "/cv/items/", r -> {
			throw new ApiServer.Status(500, "Not available");
		});
		CVAddPersonalInfo personal = start(CVAddPersonalInfo.class);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Could not load the visa statuses. Error code: 500", ShadowToast.getTextOfLatestToast());
		type(personal, R.id.cv_per_dialing_code, "971");
		type(personal, R.id.cv_per_mobile, "509876543");
		// With no visa list the spinner offers nothing to choose, so the step refuses even though
		// the phone is filled.
		assertEquals("Please select your visa status.", refused(personal, R.id.cv_add_target_job));
	}

	/** The education step with all but its place entered. */
	private CVAddEducation education() {
		CVAddEducation e = start(CVAddEducation.class);
		choose(e, R.id.cv_edu_degree, "Bachelor's degree");
		type(e, R.id.cv_edu_institution, "University of Jordan");
		pickDate(e, R.id.cv_completion_date_button, 2017, 6);
		return e;
	}

	@Test
	public void theExperienceAndEducationStepsAskForACountryWhenTheCountriesDidNotCome() {
		// The countries request answers with an empty body, so the country spinner gets an adapter
		// but no country in it.
		api.routeFirst("GET", "/regions/countries/", r -> new byte[0]);
		personalInfo();
		CVAddExperience empty = start(CVAddExperience.class);
		waitUntil(() -> ((Spinner) empty.findViewById(R.id.reg_country)).getAdapter() != null);
		pickDate(empty, R.id.cv_start_date_button, 2019, 3);
		assertEquals("Please select a country.", refused(empty, R.id.cv_add_education));
		// Remembers the current dialog so that the wait below can tell when the education step's
		// own dialog has come and been dismissed.
		Dialog asked = ShadowDialog.getLatestDialog();
		CVAddEducation education = education();
		waitUntil(() -> ShadowDialog.getLatestDialog() != asked && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Please select a country.", refused(education, R.id.cv_submit));

		// With the server stopped the countries request fails outright, and the step must refuse
		// in the same way.
		api.stop();
		CVAddExperience offline = start(CVAddExperience.class);
		pickDate(offline, R.id.cv_start_date_button, 2019, 3);
		assertEquals("Please select a country.", refused(offline, R.id.cv_add_education));
	}

	@Test
	public void theEducationStepOffersNoCityThatDidNotComeNorOneOfAnotherCountry() {
		personalInfo();
		// Both education steps are opened before the cities route changes, so each can later ask
		// for Jordan's cities and get a different answer.
		CVAddEducation failed = education(), empty = education();
		choose(empty, R.id.reg_country, "United Arab Emirates");
		Spinner cities = (Spinner) empty.findViewById(R.id.reg_city);
		// The count rises above two once the UAE's cities have loaded; the empty answer later must
		// bring it back to exactly two.
		waitUntil(() -> cities.getCount() > 2);
		api.routeFirst("GET", "/regions/cities/", r -> {
			throw new ApiServer.Status(500, "Not available");
		});
		choose(failed, R.id.reg_country, "Jordan");
		// A failed city request leaves the city spinner visible but with nothing valid to pick, so
		// submit asks for a city.
		waitUntil(() -> failed.findViewById(R.id.reg_city).getVisibility() == View.VISIBLE);
		assertEquals("Please select a city.", refused(failed, R.id.cv_submit));
		api.routeFirst("GET", "/regions/cities/", r -> new byte[0]);
		choose(empty, R.id.reg_country, "Jordan");
		// The empty answer must replace the UAE's cities instead of leaving them offered under
		// Jordan.
		waitUntil(() -> cities.getCount() == 2);
		assertEquals("Please select a city.", refused(empty, R.id.cv_submit));
	}

	/** The experience step with all but its place entered. */
	private CVAddExperience experience() {
		CVAddExperience e = start(CVAddExperience.class);
		pickDate(e, R.id.cv_start_date_button, 2019, 3);
		pickDate(e, R.id.cv_end_date_button, 2023, 11);
		type(e, R.id.cv_add_exp_company, "Gulf Apps");
		type(e, R.id.cv_add_exp_position, "Mobile Developer");
		type(e, R.id.cv_add_exp_work_desc, "Android apps for banks.");
		choose(e, R.id.cv_add_exp_industry, "Banking and Finance");
		choose(e, R.id.cv_add_exp_jobrole, "Software Development");
		return e;
	}

	/** Taps next on the experience step and returns the place it saved: country, city and the city's code. */
	private String savedPlace(CVAddExperience e) {
		e.findViewById(R.id.cv_add_education).performClick();
		nextStarted(e);
		NewCV.Experience saved = AppModel.getAppModel().GetNewCVObject().experience;
		return saved.Country + "|" + saved.City + "|" + saved.CityISO;
	}

	@Test
	public void theExperienceStepSavesNoCityThatDidNotComeNorOneOfAnotherCountry() {
		personalInfo();
		CVAddExperience failed = experience(), empty = experience();
		// Both steps start with UAE and Dubai fully chosen, a choice that the failed and the empty
		// city answers must then clear.
		for (CVAddExperience e : new CVAddExperience[] { failed, empty }) {
			choose(e, R.id.reg_country, "United Arab Emirates");
			choose(e, R.id.reg_city, "Dubai");
		}
		api.routeFirst("GET", "/regions/cities/", r -> {
			throw new ApiServer.Status(500, "Not available");
		});
		choose(failed, R.id.reg_country, "Jordan");
		// A single remaining entry means the UAE's cities were dropped.
		waitUntil(() -> ((Spinner) failed.findViewById(R.id.reg_city)).getCount() == 1);
		// Only the country is saved: both the city and its code are empty rather than Dubai's.
		assertEquals("Jordan||", savedPlace(failed));
		api.routeFirst("GET", "/regions/cities/", r -> new byte[0]);
		choose(empty, R.id.reg_country, "Jordan");
		waitUntil(() -> ((Spinner) empty.findViewById(R.id.reg_city)).getCount() == 1);
		assertEquals("Jordan||", savedPlace(empty));

		// Opened again, the step restores the saved country and asks for its cities; the answer is held back.
		CountDownLatch answer = new CountDownLatch(1);
		api.routeFirst("GET", "/regions/cities/", r -> {
			// Blocks the request until the latch is released, so no cities arrive while the
			// assertions run.
			answer.await();
			return new byte[0];
		});
		try {
			CVAddExperience unanswered = experience();
			choose(unanswered, R.id.reg_country, "United Arab Emirates");
			waitUntil(() -> "United Arab Emirates".equals(((Spinner) unanswered.findViewById(R.id.reg_country)).getSelectedItem()));
			// The UAE's cities are still pending, so no city may be saved along with the country.
			assertEquals("United Arab Emirates||", savedPlace(unanswered));
		} finally {
			// Releasing the latch in finally lets the blocked request finish even when an
			// assertion fails.
			answer.countDown();
		}
	}

	@Test
	public void theEducationStepRefusesItsPromptsInEitherLanguage() {
		personalInfo();
		// commit writes the language synchronously, so the step started next already reads Arabic.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "ar").commit();
		CVAddEducation arabic = start(CVAddEducation.class);
		// The expected text comes from the activity's own resources, so it matches whatever locale
		// the step applied.
		assertEquals(arabic.getString(R.string.ERROR_CV_DEGREE), refused(arabic, R.id.cv_submit));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "en").commit();
		// Switching back to English lets the date prompt be compared as a literal.
		CVAddEducation undated = start(CVAddEducation.class);
		choose(undated, R.id.cv_edu_degree, "Bachelor's degree");
		type(undated, R.id.cv_edu_institution, "University of Jordan");
		assertEquals("Please select the completion date.", refused(undated, R.id.cv_submit));
	}

	/** Walks the wizard's first steps as the user does, up to the education step. */
	private CVAddEducation toEducation() {
		CVAddPersonalInfo personal = personalInfo();
		type(personal, R.id.cv_per_dialing_code, "971");
		type(personal, R.id.cv_per_mobile, "509876543");
		choose(personal, R.id.cv_per_visa, "Citizen");
		personal.findViewById(R.id.cv_add_target_job).performClick();
		CVTargetJob target = start(CVTargetJob.class, nextStarted(personal));
		type(target, R.id.cv_target_job_title, "Android Developer");
		choose(target, R.id.cv_career_level, "Mid career");
		target.findViewById(R.id.cv_target_job_loc).performClick();
		CVTargetJobLocation locations = start(CVTargetJobLocation.class, nextStarted(target));
		((ListView) locations.findViewById(R.id.cv_target_job_location)).performItemClick(null, 1, 1);
		locations.findViewById(R.id.cv_target_job_location_done).performClick();
		target.findViewById(R.id.cv_add_experience).performClick();
		// The experience step is started fresh by experience below, so the intent launched here is
		// only taken off the queue.
		nextStarted(target);
		CVAddExperience experience = experience();
		choose(experience, R.id.reg_country, "United Arab Emirates");
		experience.findViewById(R.id.cv_add_education).performClick();
		return start(CVAddEducation.class, nextStarted(experience));
	}

	@Test
	public void aDraftWhoseCreationFailedIsSentWithTheCompletionDateItShows() throws Exception {
		for (int i = 2; i <= 5; i++)
			api.store.insert("cvs", new JSONObject().put("id", "" + (10 + i)).put("cvID", 10 + i).put("userId", "1")
					.put("title", "CV " + i).put("fileName", "cv.pdf"));
		// Five CVs put the seeker at the limit, so the creation submitted at the end of the wizard
		// fails.
		myCVs(5);
		CVAddEducation education = toEducation();
		choose(education, R.id.cv_edu_degree, "Bachelor's degree");
		type(education, R.id.cv_edu_institution, "University of Jordan");
		pickDate(education, R.id.cv_completion_date_button, 2017, 6);
		choose(education, R.id.reg_country, "Jordan");
		choose(education, R.id.reg_city, "Amman");
		education.findViewById(R.id.cv_submit).performClick();
		waitUntil(() -> shadowOf(education).peekNextStartedActivity() != null);
		// The rejected creation leads to Home rather than to MyCVs.
		assertEquals(Home.class.getName(), nextStarted(education).getComponent().getClassName());

		// Removing CV 15 frees a slot so that the kept draft can be sent again.
		api.store.remove("cvs", api.store.find("cvs", "id", "15"));
		// A new education step starts from the kept draft, so only the place is chosen again, and
		// the completion date it shows, June 2017, must be what is sent.
		CVAddEducation again = start(CVAddEducation.class);
		choose(again, R.id.reg_country, "Jordan");
		choose(again, R.id.reg_city, "Amman");
		again.findViewById(R.id.cv_submit).performClick();
		// The seeded CV and ids 12 to 14, plus the resent draft, make five.
		waitUntil(() -> api.store.all("cvs", "userId", "1").size() == 5);
		JSONObject completed = (JSONObject) field(api.store.all("cvs", "userId", "1").get(4).getJSONObject("cv"), "education",
				"completionDate");
		assertEquals("6/2017", completed.get("month") + "/" + completed.get("year"));
	}
}
