/*
 * Drives the employer Registration form against the test API. fill opens Home and then
 * Registration and fills every field except the work and home addresses, so each test sets only
 * the addresses and whatever it checks. The tests cover a password mismatch that sends nothing,
 * and a successful sign-up that stores the employer, saves the session and opens EmpHome. They
 * also cover cities looked up in their own country, and a city list the app cannot read.
 */
package com.sybevel.modon.employer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.sybevel.modon.R;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.screens.Home;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegistrationTest extends EmployerTestCase {
	/**
	 * The form under test, set by fill or directly by a test. type reads its fields from it.
	 */
	Registration reg;

	void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/** Opens the form and fills in all but the addresses. */
	void fill(String username) {
		start(Home.class);
		reg = start(Registration.class);
		type(R.id.username, username);
		type(R.id.password, "secret9");
		type(R.id.confirm_password, "secret9");
		type(R.id.group_name, "Gulf Foods");
		type(R.id.first_name, "Huda");
		type(R.id.last_name, "Karim");
		type(R.id.contact_title, "Recruiter");
		type(R.id.phone_number_area_code, "4");
		type(R.id.phone_number, "1234567");
		type(R.id.admin_email, "huda@gulf.example");
		type(R.id.admin_email_confirm, "huda@gulf.example");
		pick(reg, R.id.company_type, 1);
		pick(reg, R.id.corp_type, 2);
		pick(reg, R.id.corp_size, 1);
		pick(reg, R.id.ci_interest, 1);
		pick(reg, R.id.init_purchase_date_range, 1);
	}

	@Test
	public void registrationCreatesTheEmployerAndOpensEmpHome() {
		fill("gulf_hr");
		// The mismatching confirmation is set after fill, so the first submit fails on it.
		type(R.id.confirm_password, "secret8");
		pick(reg, R.id.wa_country, "United Arab Emirates");
		pick(reg, R.id.wa_city, "Dubai");
		pick(reg, R.id.ha_country, "United Arab Emirates");
		pick(reg, R.id.ha_city, "Sharjah");

		reg.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Password and Confirm Password should match", ((EditText) reg.findViewById(R.id.confirm_password)).getError().toString());
		// One looper pass, after which the store must still lack the user.
		waitUntil(() -> true);
		assertNull(api.store.find("users", "username", "gulf_hr"));

		type(R.id.confirm_password, "secret9");
		reg.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent home = nextStarted(reg);
		assertEquals(EmpHome.class.getName(), home.getComponent().getClassName());
		JSONObject u = api.store.find("users", "username", "gulf_hr");
		assertEquals("emp", u.optString("type"));
		assertEquals("Gulf Foods", u.optString("group_name"));
		assertEquals("Sharjah", u.optString("city"));
		Context c = RuntimeEnvironment.getApplication();
		// The session file now holds the new username, which is how a later start finds the
		// employer signed in.
		assertEquals("gulf_hr", new ObscuredSharedPreferences(c, c.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).getString("username", ""));

		// her profile has no birth date; EditProfile opens and saves a change all the same
		EmpHome emp = start(EmpHome.class, home);
		emp.findViewById(R.id.persnal_infoArea).performClick();
		ViewProfile view = start(ViewProfile.class, nextStarted(emp));
		// An empty line after the Birth Date label means the profile shows no birth date.
		waitUntil(() -> ViewProfileTest.shown(view).contains("Birth Date\n\n"));
		EditProfile edit = edit(view, "Sharjah");
		pick(edit, R.id.nationality, "United Arab Emirates"); // registration asks none
		((EditText) edit.findViewById(R.id.mobile_phone_area_code)).setText("50");
		((EditText) edit.findViewById(R.id.mobile_phone)).setText("1112223");
		edit.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> edit.isFinishing());
		// u is the same object the server keeps in its store, so the saved change shows up in it:
		// the area code and number joined by a dash.
		assertEquals("50-1112223", u.optString("mobile"));
	}

	@Test
	public void eachCityIsLookedUpInItsOwnCountry() {
		fill("gulf_hr");
		// The home city is picked in a different country from the work city, so a city looked up
		// in the wrong country would not be found.
		pick(reg, R.id.ha_country, "Saudi Arabia");
		pick(reg, R.id.ha_city, "Riyadh");
		pick(reg, R.id.wa_country, "United Arab Emirates");
		pick(reg, R.id.wa_city, "Dubai");
		reg.findViewById(R.id.btnSubmit).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		JSONObject u = api.store.find("users", "username", "gulf_hr");
		// The home country is stored by its ISO code.
		assertEquals("SA", u.optString("country"));
		assertEquals("Riyadh", u.optString("city"));
	}

	@Test
	public void anUnreadableCityListLeavesOnlyOther() {
		// routeFirst puts this handler ahead of the normal one, so every city list comes back as
		// an empty body.
		api.routeFirst("GET", "/regions/cities/", r -> "");
		start(Home.class);
		reg = start(Registration.class);
		pick(reg, R.id.ha_country, "Jordan");
		Spinner cities = (Spinner) reg.findViewById(R.id.ha_city);
		waitUntil(() -> cities.getAdapter() != null);
		assertEquals(2, cities.getAdapter().getCount()); // the prompt and "Other"
	}
}
