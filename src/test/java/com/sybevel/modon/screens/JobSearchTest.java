/*
 * Tests of the keyword search. A search opens JobsList with a result count and a first page of
 * five jobs between an ad and a footer. Tapping the footer loads the next page, and a search with
 * no match shows the empty message. Searches are recorded as recent searches, which an upward
 * swipe opens. Choosing one runs it again without adding a duplicate, and the history can be
 * cleared.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class JobSearchTest extends JobsTestCase {

	@Test
	public void keywordSearchListsJobsPageByPage() {
		JobSearch screen = start(JobSearch.class);
		JobsList list = search(screen, "developer");
		assertEquals("6 " + list.getString(R.string.job_results_found), ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListView lv = list.findViewById(R.id.listview);
		String page1 = rows(lv);
		assertTrue(page1, page1.contains("Mobile Developer|Gulf Soft Solutions - Dubai, United Arab Emirates|"));
		assertFalse(page1, page1.contains("Frontend Developer"));
		// That gives 7 adapter rows: an ad, five jobs and the footer, with the footer at position
		// 6.
		assertEquals(1 + 5 + 1, lv.getAdapter().getCount()); // an ad, five jobs, the footer

		row(lv, 6).findViewById(R.id.footerTextView).performClick();
		// The second page adds an ad and one job and removes the footer: 7 - 1 + 2 = 8.
		waitUntil(() -> lv.getAdapter().getCount() == 1 + 5 + 1 + 1); // the second page's ad and job; no footer
		String all = rows(lv);
		assertTrue(all, all.contains("Frontend Developer|Amman Tech - Amman, Jordan|"));

		// The same JobSearch screen runs a second search, with a keyword that matches nothing.
		JobsList none = search(screen, "astronaut");
		assertEquals(none.getString(R.string.msg_noJobToDisplay), ((TextView) none.findViewById(R.id.diplayMessage)).getText().toString());
	}

	@Test
	public void recentSearchesRunAgainAndClear() {
		JobSearch screen = start(JobSearch.class);
		search(screen, "developer");
		search(screen, "accountant");

		// An upward swipe over the search screen opens the recent searches.
		swipeUp(screen);
		Intent opened = nextStarted(screen);
		RecentSearches recent = start(RecentSearches.class, opened);
		ListView lv = recent.findViewById(R.id.listview);
		// The newest search comes first, each shown with its result count.
		assertEquals("accountant|1 results|\ndeveloper|6 results|\n", rows(lv));

		row(lv, 1).performClick();
		ShadowActivity shadow = shadowOf(recent);
		// Robolectric does not deliver activity results on its own, so RecentSearches' result is
		// handed to JobSearch here, as the system would.
		shadowOf(screen).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
		JobsList again = loaded(start(JobsList.class, nextStarted(screen)));
		assertEquals("6 " + again.getString(R.string.job_results_found), ((TextView) again.findViewById(R.id.title)).getText().toString());
		// Running a recent search again leaves two entries; it is not added as a third.
		assertEquals(2, AppModel.getAppModel().recentSearches.size());

		swipeUp(screen);
		recent = start(RecentSearches.class, nextStarted(screen));
		recent.findViewById(R.id.btn_clearHistory).performClick();
		assertEquals(recent.getString(R.string.txt_no_recent_searches), ((TextView) recent.findViewById(R.id.diplayMessage)).getText().toString());
		assertTrue(AppModel.getAppModel().recentSearches.isEmpty());
	}
}
