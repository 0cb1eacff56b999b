/*
 * Tests of the job detail screen. They open a job from a search row and check its title, company,
 * HTML description and skills, education, labelled detail sections and logo. They also check that
 * "#", "%" and Arabic text survive into the description's WebView, and that the translate button
 * swaps between the other language's text and the original. The html helper reads what was last
 * loaded into a WebView through Robolectric's shadow.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JobDetailTest extends JobsTestCase {

	private static String text(JobDetail d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String html(JobDetail d, int id) {
		// The WebView's content is the data of its last loadDataWithBaseURL call, as the shadow
		// records it.
		return shadowOf((WebView) d.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void tappingARowShowsTheJob() {
		JobsList list = search(start(JobSearch.class), "developer");
		ListView lv = list.findViewById(R.id.listview);
		// The list's row 0 is an ad, so row 2 is the second job.
		row(lv, 2).performClick(); // the second job, after the ad
		Intent shown = nextStarted(list);
		// The tapped row passes its job's id in the JobId extra; here that is job 1.
		assertEquals(1, shown.getIntExtra("JobId", 0));

		JobDetail d = start(JobDetail.class, shown);
		ImageView logo = d.findViewById(R.id.companyImageUrl);
		// Both the details and the logo arrive asynchronously; the test waits for both before
		// asserting.
		waitUntil(() -> text(d, R.id.education).length() > 0 && logo.getVisibility() == View.VISIBLE);
		assertEquals("Senior Java Developer", text(d, R.id.jobTitle));
		assertEquals("Gulf Soft Solutions - Dubai, United Arab Emirates", text(d, R.id.jobRegionAndCompany));
		assertTrue(html(d, R.id.jobDescription).contains("looking for a senior Java developer"));
		assertTrue(html(d, R.id.jobSkils).contains("Java, Spring, SQL, REST services"));
		assertEquals("Bachelor's degree in Computer Science or equivalent", text(d, R.id.education));
		// The detail sections are read as alternating label and value texts.
		assertTrue(texts(d.findViewById(R.id.job_detail_container)).startsWith("Job Role: |Software Development|"));
		assertTrue(texts(d.findViewById(R.id.preferrd_candidates_container)).startsWith("Career Level: |Mid career|"));
		assertEquals(96, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void theDescriptionKeepsAHashAPercentAndArabicText() throws Exception {
		// The stored job is changed before the screen opens. "#" and "%" have special meanings in
		// URL-encoded data, so they must reach the WebView unchanged.
		api.store.find("jobs", "id", "1").put("jobDescription", "C# or 100% Excel, مطلوب");
		JobDetail d = detail(1);
		assertTrue(html(d, R.id.jobDescription).contains("C# or 100% Excel, مطلوب"));
	}

	@Test
	public void translateShowsTheOtherTextAndViewOriginalTheFirst() {
		// commit writes the preference synchronously, so JobDetail already sees Arabic when it
		// starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("preferredLanguage", "ar").commit();
		JobDetail d = detail(1);
		// With Arabic preferred, the title is still first shown in its original English.
		assertEquals("Senior Java Developer", text(d, R.id.jobTitle));

		d.findViewById(R.id.description_translate).performClick();
		waitUntil(() -> text(d, R.id.jobTitle).equals("مطور جافا أول"));
		assertTrue(html(d, R.id.jobDescription).contains("جلف سوفت"));

		// The same button switches back to the original text.
		d.findViewById(R.id.description_translate).performClick();
		waitUntil(() -> text(d, R.id.jobTitle).equals("Senior Java Developer"));
	}
}
