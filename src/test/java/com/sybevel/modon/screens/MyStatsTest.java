/*
 * Robolectric tests of the statistics screen, which sums views and searches over the user's CVs as
 * served by the fake store. Both tests expect 16 views and 50 searches: the seeded CV's 12 and 40
 * plus a second CV's 4 and 10.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;

public class MyStatsTest extends ModonTestCase {

	private MyStats statsShowing16ViewsIn50Searches() {
		saveCredentials(SEEKER, SEEKER_PASSWORD);
		MyStats stats = start(MyStats.class);
		TextView views = (TextView) stats.findViewById(R.id.numberoftimesCVviewed);
		// Once the views total shows, the data has arrived, so the searches total can be read at
		// once.
		waitUntil(() -> views.getText().toString().equals("16"));
		assertEquals("50", ((TextView) stats.findViewById(R.id.numberoftimesCVsearched)).getText().toString());
		return stats;
	}

	@Test
	public void showsTheTotalsOfTheUsersCVs() throws Exception {
		// the seeded CV 1 was viewed 12 times in 40 searches; a second CV adds 4 in 10
		api.store.insert("cvs", new JSONObject().put("cvID", 7).put("userId", "1").put("title", "Team Lead")
				.put("timesViewed", 4).put("timesSearched", 10));
		MyStats stats = statsShowing16ViewsIn50Searches();
		assertEquals("0.7", ((TextView) stats.findViewById(R.id.cvsearch_ratio)).getText().toString());
	}

	@Test
	public void aCVListedFirstWithoutAnIdIsLeftOutOfTheTotals() throws Exception {
		// listed before the seeded CV 1 (12 views in 40 searches) and a second CV (4 in 10)
		JSONObject seeded = api.store.find("cvs", "id", "1");
		// Removing and reinserting the seeded CV puts the Draft record, with cvID 0, first in
		// store order; counting it would show 25 views and 59 searches instead.
		api.store.remove("cvs", seeded);
		api.store.insert("cvs", new JSONObject().put("cvID", 0).put("userId", "1").put("title", "Draft")
				.put("timesViewed", 9).put("timesSearched", 9));
		api.store.insert("cvs", seeded);
		api.store.insert("cvs", new JSONObject().put("cvID", 7).put("userId", "1").put("title", "Team Lead")
				.put("timesViewed", 4).put("timesSearched", 10));
		statsShowing16ViewsIn50Searches();
	}
}
