/*
 * Signs an employer in, opens SavedSearches and checks the texts of its single row, then taps that
 * row and follows the CvsListNew it starts until every page has loaded, comparing the names of all
 * CVs listed. Each screen is started from the intent the previous one launched. Each list is read
 * only after its adapter has arrived asynchronously.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.junit.Test;

public class SavedSearchesTest extends EmployerTestCase {

	@Test
	public void aSavedSearchIsListedAndRunsIntoTheCvList() {
		signInEmployer();
		SavedSearches saved = start(SavedSearches.class);
		ListView list = saved.findViewById(R.id.SaveSearcheslistview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		// Builds the row view straight from the adapter, so its texts can be read and the same
		// view can be handed to performItemClick.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Agent: Java developers in the UAE", ((TextView) row.findViewById(R.id.agentTitle)).getText());
		assertEquals("Frequency: Weekly", ((TextView) row.findViewById(R.id.frequency)).getText());

		list.performItemClick(row, 0, 0);
		CvsListNew result = start(CvsListNew.class, nextStarted(saved));
		ListView cvs = result.findViewById(R.id.CVlistview);
		waitUntil(() -> cvs.getAdapter() != null);
		// scrolling to the end asks for the next page, which is empty and ends the list
		cvs.setSelection(4);
		waitUntil(() -> cvs.getFooterViewsCount() == 0);
		// "java" among the CVs of job seekers living in the UAE
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < cvs.getCount(); i++)
			names.append(((TextView) cvs.getAdapter().getView(i, null, cvs).findViewById(R.id.name)).getText()).append(';');
		assertEquals("Sami Haddad;Ahmed Saleh;Mona Fahmy;Rami Haddad;Reem Said;", names.toString());
	}
}
