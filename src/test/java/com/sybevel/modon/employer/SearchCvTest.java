/*
 * Drives the employer's CV search end to end. search fills SearchCv, submits it and opens the
 * CVList the form started. row then reads a row by inflating that position from the adapter. The
 * cases cover matching results and the empty message, a submit made before the residence countries
 * load, a gender filter, and opening a result's CvDetail, which also raises the CV's view count in
 * the api store.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.junit.Test;

public class SearchCvTest extends EmployerTestCase {

	/** Fills SearchCv with a keyword, the residence UAE and a major, searches, and opens the list it starts. */
	private CVList search(String keyword, String major) {
		SearchCv form = start(SearchCv.class);
		Spinner residence = form.findViewById(R.id.residence);
		// The residence spinner holds only its first entry until the countries load, so the loop
		// waits for more than one entry before looking for the UAE; if no entry matches, the
		// default selection stays.
		waitUntil(() -> residence.getCount() > 1);
		for (int i = 0; i < residence.getCount(); i++)
			if (residence.getItemAtPosition(i).equals("United Arab Emirates"))
				residence.setSelection(i);
		((EditText) form.findViewById(R.id.keyword)).setText(keyword);
		((EditText) form.findViewById(R.id.major)).setText(major);
		form.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		return start(CVList.class, nextStarted(form));
	}

	/**
	 * Inflates a fresh view for the position instead of reading a laid-out child, so rows that are
	 * off screen can be read too.
	 */
	private static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsTheMatchingCvsOrSaysThereAreNone() {
		signInEmployer();
		CVList found = search("java", "computer science");
		ListView list = found.findViewById(R.id.CVlistview);
		assertEquals(2, list.getCount());
		assertEquals("Ahmed Saleh", row(list, 0, R.id.name));
		assertEquals("Java Developer", row(list, 0, R.id.cv_title));
		assertEquals("Mona Fahmy", row(list, 1, R.id.name));

		// An unmatched keyword with an empty major yields no rows, and CVList shows its message
		// instead of a list.
		CVList none = search("astronaut", "");
		assertEquals("No CVs to display.", ((TextView) none.findViewById(R.id.diplayMessage)).getText().toString());
	}

	@Test
	public void aSearchTappedBeforeTheCountriesArriveRunsWithoutAResidence() {
		signInEmployer();
		final SearchCv form;
		// the stand-in answers under its own lock, so holding it keeps the countries back
		synchronized (api) {
			form = start(SearchCv.class);
			((EditText) form.findViewById(R.id.keyword)).setText("java");
			form.findViewById(R.id.btnSubmit).performClick();
		}
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		ListView list = start(CVList.class, nextStarted(form)).findViewById(R.id.CVlistview);
		// With no residence the keyword alone matches seven CVs, against the two found by the
		// search limited to the UAE and a major.
		assertEquals(7, list.getCount());
	}

	@Test
	public void aGenderChosenInTheFormNarrowsTheSearch() {
		signInEmployer();
		SearchCv form = start(SearchCv.class);
		Spinner gender = form.findViewById(R.id.gender);
		waitUntil(() -> gender.getCount() == 3);
		// the spinner's own first selection is not a choice; the user's pick is
		gender.setSelection(2, false);
		waitUntil(() -> ((TextView) gender.getSelectedView()).getText().toString().equals("Female"));
		((EditText) form.findViewById(R.id.keyword)).setText("developer");
		form.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		ListView list = start(CVList.class, nextStarted(form)).findViewById(R.id.CVlistview);
		assertEquals(3, list.getCount());
		assertEquals("Mona Fahmy", row(list, 0, R.id.name));
		assertEquals("Nour Aziz", row(list, 1, R.id.name));
		assertEquals("Reem Said", row(list, 2, R.id.name));
	}

	@Test
	public void aRowOpensTheCvDetail() {
		signInEmployer();
		CVList found = search("java", "computer science");
		ListView list = found.findViewById(R.id.CVlistview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		CvDetail detail = start(CvDetail.class, nextStarted(found));
		WebView page = detail.findViewById(R.id.cvDetail_view);
		// The WebView is filled only after the CV arrives, so the last loadDataWithBaseURL stays
		// null until then.
		waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Ahmed Saleh</h1>"));
		// the job seeker's stats count the view
		assertEquals(1, api.store.find("cvs", "id", "510").optInt("timesViewed"));
	}
}
