/*
 * Adds employer helpers on top of ModonTestCase. pick and edit both poll with waitUntil, because
 * spinner contents and profile data arrive from the API on other threads.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;

/** Steps the employer screens' tests share: signing the seeded employer in, picking a spinner row, opening EditProfile. */
public abstract class EmployerTestCase extends ModonTestCase {
	protected void signInEmployer() {
		signIn("acme_hr", "employer1");
	}

	/** Taps Edit on the profile and waits until EditProfile shows the stored city. */
	protected EditProfile edit(ViewProfile view, String city) {
		// This button opens EditProfile from ViewProfile, and the intent it starts is run as the
		// next screen.
		view.findViewById(R.id.btn_take_picture).performClick();
		EditProfile edit = start(EditProfile.class, nextStarted(view));
		Spinner cities = (Spinner) edit.findViewById(R.id.ha_city_code);
		waitUntil(() -> cities.getAdapter() != null && city.equals(cities.getSelectedItem()));
		return edit;
	}

	/** Picks the row with that text (or the given row) and waits for the screen to take it. */
	@SuppressWarnings("unchecked")
	protected void pick(Activity a, int spinnerId, Object row) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		// More than one row means the list has loaded past its prompt row.
		waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
		// A String row is looked up by its text, so the adapter must be an ArrayAdapter of
		// Strings; text that is not present yields -1. An Integer is used as the position
		// directly.
		int pos = row instanceof String ? ((ArrayAdapter<String>) s.getAdapter()).getPosition((String) row) : (Integer) row;
		String text = ((TextView) s.getAdapter().getView(pos, null, s)).getText().toString();
		s.setSelection(pos, false);
		waitUntil(() -> s.getSelectedView() != null && text.equals(((TextView) s.getSelectedView()).getText().toString()));
		// One more looper pass lets any work posted by the selection listener run before the
		// caller continues.
		waitUntil(() -> true);
	}
}
