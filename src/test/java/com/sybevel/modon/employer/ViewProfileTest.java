package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ViewProfileTest extends EmployerTestCase {

	static String shown(ViewProfile v) {
		StringBuilder b = new StringBuilder();
		LinearLayout c = (LinearLayout) v.findViewById(R.id.view_profile_container);
		for (int i = 0; i < c.getChildCount(); i++)
			b.append(((TextView) c.getChildAt(i)).getText()).append('\n');
		return b.toString();
	}

	@Test
	public void profileShowsTheEmployerAndTwoEditsInARowKeepTheLatestValues() {
		signInEmployer();
		ActivityController<ViewProfile> c = Robolectric.buildActivity(ViewProfile.class).setup();
		ViewProfile view = c.get();
		waitUntil(() -> shown(view).contains("Acme Trading LLC"));
		assertTrue(shown(view).contains("Mobile\n50-7654321\n"));

		EditProfile edit = edit(view, "Dubai");
		((EditText) edit.findViewById(R.id.contact_title)).setText("HR Lead");
		((EditText) edit.findViewById(R.id.mobile_phone)).setText("9988776");
		edit.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> edit.isFinishing());
		JSONObject u = api.store.find("users", "username", "acme_hr");
		assertEquals("50-9988776", u.optString("mobile"));
		assertEquals("HR Lead", u.optString("contact_title"));
		assertEquals("f", u.optString("gender")); // she stays Female

		c.pause().resume(); // back from EditProfile, the profile loads again
		waitUntil(() -> shown(view).contains("Mobile\n50-9988776\n"));
		EditProfile second = edit(view, "Dubai");
		assertEquals("9988776", ((EditText) second.findViewById(R.id.mobile_phone)).getText().toString());
		assertEquals("HR Lead", ((EditText) second.findViewById(R.id.contact_title)).getText().toString());
	}
}
