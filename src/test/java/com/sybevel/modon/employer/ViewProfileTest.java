/*
 * Checks the employer profile round trip. ViewProfile lists label and value rows in its container,
 * and shown flattens them into newline-separated text. EditProfile is reached either through the
 * view or started directly with a field map under the profile_data extra. Saves are checked in the
 * api store's users record for acme_hr, and the view is paused and resumed to make it reload. The
 * cases cover two edits in a row, a form opened with no fields or with a numeric birth date, and a
 * country that has no cities.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class ViewProfileTest extends EmployerTestCase {

	/**
	 * Reads every child of the container as a TextView, one per line, so a label and its value
	 * come out as consecutive lines, such as Mobile followed by 50-7654321.
	 */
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
		// Built through a controller rather than start, so the test can later pause and resume
		// this same activity.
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
		// The stored mobile joins the area code and the number with a dash: the area 50 kept from
		// the profile plus 9988776 gives 50-9988776.
		assertEquals("50-9988776", u.optString("mobile"));
		assertEquals("HR Lead", u.optString("contact_title"));
		assertEquals("f", u.optString("gender")); // she stays Female

		c.pause().resume(); // back from EditProfile, the profile loads again
		waitUntil(() -> shown(view).contains("Mobile\n50-9988776\n"));
		EditProfile second = edit(view, "Dubai");
		// The second form gets the number without its area code, which shows that the reload fed
		// the edited values back in.
		assertEquals("9988776", ((EditText) second.findViewById(R.id.mobile_phone)).getText().toString());
		assertEquals("HR Lead", ((EditText) second.findViewById(R.id.contact_title)).getText().toString());
	}

	/** EditProfile as ViewProfile opens it with the fields collected so far. */
	EditProfile edit(HashMap<String, String> fields) {
		// The map travels as a Serializable extra under profile_data; an empty map gives the form
		// no field at all.
		return start(EditProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditProfile.class).putExtra("profile_data", fields));
	}

	@Test
	public void editProfileOpensOnAProfileWithoutFieldsOrWithANumericBirthMonth() {
		signInEmployer();
		// Edit tapped before the profile arrived: no field at all
		EditProfile edit = edit(new HashMap<String, String>());
		pick(edit, R.id.nationality, "Jordan");
		pick(edit, R.id.ha_country_code, "Jordan");
		pick(edit, R.id.ha_city_code, "Amman");
		((EditText) edit.findViewById(R.id.contact_title)).setText("HR Lead");
		((EditText) edit.findViewById(R.id.email)).setText("hr@acme.example");
		((EditText) edit.findViewById(R.id.mobile_phone_area_code)).setText("79");
		((EditText) edit.findViewById(R.id.mobile_phone)).setText("5551234");
		edit.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> edit.isFinishing());
		JSONObject u = api.store.find("users", "username", "acme_hr");
		assertEquals("Amman", u.optString("city"));
		assertEquals("79-5551234", u.optString("mobile"));

		HashMap<String, String> born = new HashMap<String, String>();
		// The map's only entry holds the birth date as three space-separated numbers. The year
		// 1985 gets selected, while the month spinner keeps its Month prompt instead of failing.
		born.put("14", "5 3 1985");
		EditProfile numeric = edit(born);
		assertEquals("1985", ((Spinner) numeric.findViewById(R.id.birth_year)).getSelectedItem());
		assertEquals("Month", ((Spinner) numeric.findViewById(R.id.birth_month)).getSelectedItem());
	}

	@Test
	public void aCountryWithoutCitiesTakesThePlaceOfTheStoredCity() throws Exception {
		// Oman is inserted with an empty cities array before sign-in, so it is among the countries
		// that EditProfile loads.
		api.store.insert("countries", new JSONObject().put("name", "Oman").put("iso", "OM").put("cities", new JSONArray()));
		signInEmployer();
		ViewProfile view = start(ViewProfile.class);
		waitUntil(() -> shown(view).contains("Acme Trading LLC"));
		EditProfile edit = edit(view, "Dubai");
		pick(edit, R.id.ha_country_code, "Oman");
		EditText city = (EditText) edit.findViewById(R.id.ha_city_text);
		// Picking a country that has no cities reveals the free-text city field, and its text
		// replaces the stored Dubai.
		waitUntil(() -> city.getVisibility() == View.VISIBLE);
		city.setText("Muscat");
		edit.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> edit.isFinishing());
		JSONObject u = api.store.find("users", "username", "acme_hr");
		assertEquals("OM", u.optString("country"));
		assertEquals("Muscat", u.optString("city"));
	}
}
