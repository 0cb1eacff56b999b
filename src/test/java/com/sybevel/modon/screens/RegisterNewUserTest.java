/*
 * Robolectric tests of the registration form against the fake server. fill drives every field,
 * including the date picker popup and the country, city and nationality spinners, which load their
 * lists from the server. Tests therefore vary only the first name and the password confirmation.
 * One test goes from Login to a refused and then accepted registration and signs the new user in.
 * Another stubs Facebook's sign-in to cancel, and a third breaks the list routes.
 */
package com.sybevel.modon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.sybevel.modon.ModonTestCase;
import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterNewUserTest extends ModonTestCase {
	/**
	 * The new user's credentials, used both to register and to sign in afterwards.
	 */
	static final String EMAIL = "layla.nasser@example.com", PASSWORD = "Secret#2024";

	private static void choose(Spinner spinner, String item) {
		// Selects every matching item, so with duplicates the last one wins; no match leaves the
		// selection as it was.
		for (int i = 0; i < spinner.getCount(); i++)
			if (item.equals(spinner.getItemAtPosition(i)))
				spinner.setSelection(i);
	}

	private static void type(RegisterNewUser reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/** Fills the form for Layla Nasser, with the first name and the password confirmation given. */
	private void fill(RegisterNewUser reg, String firstName, String confirm) {
		Spinner country = reg.findViewById(R.id.reg_country), city = reg.findViewById(R.id.reg_city);
		Spinner nationality = reg.findViewById(R.id.reg_nationality);
		// More than one item means the list has loaded past its prompt.
		waitUntil(() -> country.getCount() > 1 && nationality.getCount() > 1);
		choose(country, "United Arab Emirates");
		// The city spinner appears and loads only after a country is chosen.
		waitUntil(() -> city.getVisibility() == View.VISIBLE && city.getCount() > 1);
		choose(city, "Dubai");
		choose(nationality, "Emirati");
		choose((Spinner) reg.findViewById(R.id.reg_lang_pref), "English");
		type(reg, R.id.reg_email, EMAIL);
		type(reg, R.id.reg_first_name, firstName);
		type(reg, R.id.reg_family_name, "Nasser");
		reg.findViewById(R.id.radioFemale).performClick();
		reg.findViewById(R.id.cv_end_date).performClick();
		// The latest popup window is the date picker opened by the date field; DatePicker counts
		// months from 0, so 4 is May and the store later shows 1990-05-20.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((DatePicker) picker.getContentView().findViewById(R.id.datepicker_control_datepicker)).updateDate(1990, 4, 20);
		picker.getContentView().findViewById(R.id.datepicker_control_ok).performClick();
		type(reg, R.id.reg_password, PASSWORD);
		type(reg, R.id.reg_password_confirm, confirm);
	}

	@Test
	public void newSeekerRegistersAndThenSignsIn() {
		Login login = start(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("key", "user"));
		login.findViewById(R.id.link_to_register).performClick();
		RegisterNewUser reg = start(RegisterNewUser.class, nextStarted(login));
		fill(reg, "", "Secret#2025");

		// an empty first name and then a mismatched password are refused by the screen
		reg.findViewById(R.id.reg_btnSubmit).performClick();
		// Validation is local, so the toast is there at once; missing fields are checked before
		// the password match.
		assertEquals("All fields are requried.", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.reg_first_name, "Layla");
		reg.findViewById(R.id.reg_btnSubmit).performClick();
		assertEquals("Password doesn't match", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.reg_password_confirm, PASSWORD);
		reg.findViewById(R.id.reg_btnSubmit).performClick();
		// peekNextStartedActivity leaves the intent in place for nextStarted to take.
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), nextStarted(reg).getComponent().getClassName());
		JSONObject user = api.store.find("users", "email", EMAIL);
		// The chosen city, nationality, gender and birth date as the server stored them.
		assertEquals("Dubai AE f 1990-05-20", user.optString("city") + " " + user.optString("nationality") + " "
				+ user.optString("gender") + " " + user.optString("birthDate"));

		login = start(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("key", "user"));
		((EditText) login.findViewById(R.id.user_name)).setText(EMAIL);
		((EditText) login.findViewById(R.id.user_password)).setText(PASSWORD);
		login.findViewById(R.id.btnLogin).performClick();
		// Waiting for the login screen to finish marks the sign-in with the new account.
		waitUntil(login::isFinishing);
	}

	@Test
	public void aCancelledFacebookSignInEndsItsProgressAndTheFormStillRegisters() {
		RegisterNewUser reg = start(RegisterNewUser.class);
		fill(reg, "Layla", PASSWORD);
		// The stub's authorize reports a cancel at once instead of opening any sign-in.
		AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID") {
			@Override
			public void authorize(Activity activity, String[] permissions, DialogListener listener) {
				listener.onCancel(); // the user closes Facebook's sign-in
			}
		};
		reg.findViewById(R.id.btnFacebookRegister).performClick();
		// The cancel must leave no progress dialog showing, and the form must still submit
		// normally afterwards.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		reg.findViewById(R.id.reg_btnSubmit).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		assertEquals(Home.class.getName(), nextStarted(reg).getComponent().getClassName());
	}

	@Test
	public void anEmptyNationalityListAndABrokenCityListLeaveOnlyTheirPrompts() {
		// routeFirst puts these answers ahead of the normal routes: an empty body for
		// nationalities and an HTML error page for cities.
		api.routeFirst("GET", "/list/nationalities/", r -> "");
		api.routeFirst("GET", "/regions/cities/", r -> "<html>Service Unavailable</html>");
		RegisterNewUser reg = start(RegisterNewUser.class);
		Spinner country = reg.findViewById(R.id.reg_country), city = reg.findViewById(R.id.reg_city);
		Spinner nationality = reg.findViewById(R.id.reg_nationality);
		// A count of 1 is the prompt alone.
		waitUntil(() -> country.getCount() > 1 && nationality.getCount() == 1);
		choose(country, "United Arab Emirates");
		waitUntil(() -> city.getVisibility() == View.VISIBLE && city.getCount() == 2);
		// The city list keeps its prompt and an Other entry.
		assertEquals("Other", city.getItemAtPosition(1));
	}
}
