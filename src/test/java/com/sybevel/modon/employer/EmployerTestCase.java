package com.sybevel.modon.employer;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.ModonTestCase;

/** Steps the employer screens' tests share: signing the seeded employer in, picking a spinner row. */
public abstract class EmployerTestCase extends ModonTestCase {
	protected void signInEmployer() {
		signIn("acme_hr", "employer1");
	}

	/** Picks the row with that text (or the given row) and waits for the screen to take it. */
	@SuppressWarnings("unchecked")
	protected void pick(Activity a, int spinnerId, Object row) {
		Spinner s = (Spinner) a.findViewById(spinnerId);
		waitUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
		int pos = row instanceof String ? ((ArrayAdapter<String>) s.getAdapter()).getPosition((String) row) : (Integer) row;
		String text = ((TextView) s.getAdapter().getView(pos, null, s)).getText().toString();
		s.setSelection(pos, false);
		waitUntil(() -> s.getSelectedView() != null && text.equals(((TextView) s.getSelectedView()).getText().toString()));
		waitUntil(() -> true);
	}
}
