package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JobsListTest extends JobsTestCase {

	/** Opened as the recommended-jobs notification opens it, with stored credentials but no session yet. */
	@Test
	public void recommendedJobsForTheUser() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JobsList.class).putExtra("request_code", 1).putExtra("HTTP_METHOD", "GET");
		JobsList list = loaded(start(JobsList.class, i));
		assertEquals(list.getString(R.string.recommended_jobs), ((TextView) list.findViewById(R.id.title)).getText().toString());
		String rows = rows((ListView) list.findViewById(R.id.listview));
		assertTrue(rows, rows.startsWith("\nSenior Java Developer|"));
		assertTrue(rows, rows.contains("Android Developer|"));
		assertFalse(rows, rows.contains("Accountant"));
		assertTrue(AppModel.getAppModel().recentSearches.isEmpty());
	}
}
