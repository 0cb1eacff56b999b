/*
 * Tests of the saved job alerts screen. The alerts are listed even after the server has dropped
 * the session. Each row shows its name, keyword, last run date and number of new results. Tapping
 * a row runs its search in JobsList without recording it as a recent search. The second test
 * checks that a recycled row view gets its new-results counter made visible again.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytServiceManager;

import org.json.JSONObject;
import org.junit.Test;

public class JobAlertsTest extends JobsTestCase {

	@Test
	public void listsTheSavedAlertsAndRunsOne() {
		signIn(SEEKER, SEEKER_PASSWORD);
		// Clearing the cookies means the list has to load without the session that signIn set up.
		new BaytServiceManager().getClient().getCookieStore().clear(); // the server forgets the session
		JobAlerts alerts = start(JobAlerts.class);
		ListView lv = alerts.findViewById(R.id.job_alert_list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// The same ListView instance is still on screen, so the adapter checked above is the one
		// the user sees.
		assertSame(lv, alerts.findViewById(R.id.job_alert_list)); // the list is still what the screen shows
		String keyword = alerts.getString(R.string.job_alert_keyword), lastRun = alerts.getString(R.string.job_alert_last_run_date);
		// name, keyword, last run, new results since then
		assertEquals("Developer jobs in the UAE|" + keyword + "|developer|" + lastRun + "|2024-04-29|2|\n"
				+ "Accounting jobs|" + keyword + "|accountant|" + lastRun + "|2024-04-01|1|\n", rows(lv));

		row(lv, 0).performClick();
		Intent run = nextStarted(alerts);
		// The alert's search runs for the alert's country.
		assertEquals("AE", run.getStringExtra("regionIso"));
		JobsList list = loaded(start(JobsList.class, run));
		assertEquals("3 " + list.getString(R.string.job_results_found), ((TextView) list.findViewById(R.id.title)).getText().toString());
		// Running an alert leaves the recent searches empty.
		assertTrue(AppModel.getAppModel().recentSearches.isEmpty());
	}

	@Test
	public void aRowReusedFromAnAlertWithNothingNewShowsTheCounter() throws Exception {
		// This alert's last run date lies far in the future, so no job counts as new for it. It
		// becomes the third row.
		api.store.insert("alerts", new JSONObject().put("userId", "1").put("title", "Nothing new").put("keyword", "developer")
				.put("countryIso", "AE").put("lastRunOnDate", "2099-01-01"));
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		ListView lv = start(JobAlerts.class).findViewById(R.id.job_alert_list);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		// Passing null builds a fresh row for the inserted alert, whose counter is hidden.
		View nothingNew = lv.getAdapter().getView(2, null, lv);
		assertEquals(View.INVISIBLE, nothingNew.findViewById(R.id.newResults).getVisibility());
		// The hidden-counter row is handed back as convertView for alert 0, which has new results.
		// The counter must be made visible again, not left INVISIBLE.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, nothingNew, lv).findViewById(R.id.newResults).getVisibility());
	}
}
