/*
 * Collects the education part of a CV being built (degree, institution, completion month and year,
 * country and city), checks it, stores it in the shared NewCV draft and posts the whole draft as
 * JSON to "/cv/create/". Countries come from AppModel, or from a request whose answer (code 27)
 * fills the country spinner. Choosing a country asks for its cities (code 28), which fill a city
 * spinner that can switch to a free text field. The completion date lives in two int fields, set
 * by the date picker's OK button or by a reloaded draft, and read when the education is added.
 * Every server answer reaches onRequestSuccess or onRequestFailure, where the request code picks
 * the branch.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVItems;
import com.sybevel.modon.model.Cities;
import com.sybevel.modon.model.NewCV;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.CustomDatePickerControl;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CVAddEducation extends Activity implements IHttpRequester,
		OnClickListener {

	/**
	 * Created once in onCreate with this activity passed in; onClick shows it for the date button
	 * and, on its OK button, reads the chosen month and year from it.
	 */
	private CustomDatePickerControl dpControl;
	/**
	 * Set by the spinner listeners to the name last picked in each list.
	 */
	private String SelectedCountry, SelectedCity;

	/**
	 * Replaced by an empty Cities when the country prompt is chosen or a city answer arrives, and
	 * filled from JSON in case 28; AddEducation looks the city's ISO up here.
	 */
	private Cities cities;

	/**
	 * Zero means no date has been chosen; both values are sent as text through Integer.toString,
	 * so no date goes out as "0".
	 */
	private int completionDateMonth;
	private int completionDateYear;

	/**
	 * Here the layout is rebuilt in place rather than the activity being recreated: updateView
	 * inflates a fresh view tree, which drops every listener and adapter the old views held.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new views get onCreate's listeners and lists again, then what was typed and chosen,
		// and the picked date with its label, which a draft reloaded by LoadUIControls would
		// otherwise replace. Without countries their request is still out and fills the new spinner.
		Bundle state = getWindow().saveHierarchyState();
		// Read before updateView, because after it findViewById returns only the new views.
		CharSequence completionDate = ((TextView) findViewById(R.id.cv_completion_date)).getText();
		int month = completionDateMonth, year = completionDateYear;
		updateView();
		findViewById(R.id.cv_completion_date_button).setOnClickListener(this);
		findViewById(R.id.cv_submit).setOnClickListener(this);
		findViewById(R.id.cv_cancel).setOnClickListener(this);
		findViewById(R.id.cv_back).setOnClickListener(this);
		// Passing null with code 27 reuses the country branch, which reads the list from AppModel
		// and ignores the json argument.
		if (AppModel.getAppModel().countries != null)
			onRequestSuccess(null, 27);
		// May reload a draft's date into the label and fields, which is why the old values are put
		// back just after.
		LoadUIControls();
		// Restored after the adapters are set, so spinner positions and typed text land on lists
		// that are already filled.
		getWindow().restoreHierarchyState(state);
		((TextView) findViewById(R.id.cv_completion_date)).setText(completionDate);
		completionDateMonth = month;
		completionDateYear = year;
	}

	/**
	 * Reads preferredLanguage from the default SharedPreferences (falling back to "en"), stores it
	 * in AppModel, makes it the default locale and resource locale, then inflates the matching
	 * layout. Any earlier views are replaced, so callers must look views up again and reattach
	 * listeners.
	 */
	private void updateView() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = prefs.getString(
				"preferredLanguage", "en");
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		if (AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.cv_add_education);
		else
			setContentView(R.layout.ar_cv_add_education);
	}

	/**
	 * Builds the views, wires the buttons, fills or requests the countries, and loads any saved
	 * draft.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();

		findViewById(R.id.cv_completion_date_button)
				.setOnClickListener(this);

		findViewById(R.id.cv_submit).setOnClickListener(this);
		findViewById(R.id.cv_cancel).setOnClickListener(this);

		findViewById(R.id.cv_back).setOnClickListener(this);

		dpControl = new CustomDatePickerControl(this, this);

		// When no countries are cached, the answer arrives later as code 27 and fills the spinner
		// there; otherwise the same setup runs here at once.
		if (AppModel.getAppModel().countries == null) {
			BaytRequestManager.loadCountries(this, true);
		} else {
			ArrayList<String> list = AppModel.getAppModel().countries
					.GetCountryList();

			// The prompt sits at position 0, so real countries start at 1; the listener,
			// AddEducation and validate_education all treat position 0 as no country.
			list.add(0, getString(R.string.select_country));
			Spinner spinnerCountry = (Spinner) findViewById(R.id.reg_country);

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spinnerCountry.setAdapter(dataAdapter);
			spinnerCountry
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// Going back to the prompt empties cities and hides the city widgets,
							// so a city of the previously chosen country cannot be sent.
							if (pos == 0) {
								cities = new Cities(new JSONObject());
								Spinner spinnerCities = (Spinner) findViewById(R.id.reg_city);
								spinnerCities.setVisibility(View.GONE);
								findViewById(R.id.reg_city_separator)
										.setVisibility(View.GONE);
								EditText et = (EditText) findViewById(R.id.reg_city_other);
								if (et != null) {
									et.setText("");
									et.setVisibility(View.GONE);
								}
							} else {
								String selectedCountry = parent
										.getItemAtPosition(pos).toString();
								SelectedCountry = selectedCountry;
								// The reply comes back as code 28; a failed request is also sent
								// to case 28 by onRequestFailure.
								BaytRequestManager.getCityForCountry(
										CVAddEducation.this, selectedCountry,
										true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}

		// finish() only schedules the close; the rest of onCreate still runs, but without loaded
		// CVItems no controls are filled.
		CVItems cvi = CVItems.getInstance();
		if (!cvi.hasLoaded()) {
			finish();
		} else
			LoadUIControls();
	}

	/**
	 * Rebuilds the degree spinner from CVItems on every call, then, if a NewCV draft holds
	 * education, selects its degree by matching text and restores its date label, date fields and
	 * institution.
	 */
	private void LoadUIControls() {
		/*
		 * Load data from local CVItems object
		 */
		CVItems cvi = CVItems.getInstance();
		if (cvi.hasLoaded()) {
			ArrayList<String> degree = cvi.GetDegrees();
			// The prompt takes position 0; validate_education rejects a degree equal to this
			// prompt text.
			degree.add(0, getString(R.string.edu_select_degree));

			// spinner
			Spinner spinner = (Spinner) findViewById(R.id.cv_edu_degree);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, degree);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);

			if (AppModel.getAppModel().isNewCVAvailable()) {
				NewCV cvObj = AppModel.getAppModel().GetNewCVObject();
				if (cvObj.education != null) {
					// An empty degree leaves the spinner on the prompt.
					if (!cvObj.education.Degree.equals("")) {
						spinner.setSelection(spinnerAdapter
								.getPosition(cvObj.education.Degree));
					}
					((TextView) findViewById(R.id.cv_completion_date))
							.setText(cvObj.education.CompletionMonth + ", "
									+ cvObj.education.CompletionYear);
					// The date shown is the date sent, until another one is picked.
					if (!cvObj.education.CompletionMonth.equals(""))
						completionDateMonth = Integer.parseInt(cvObj.education.CompletionMonth);
					if (!cvObj.education.CompletionYear.equals(""))
						completionDateYear = Integer.parseInt(cvObj.education.CompletionYear);
					((EditText) findViewById(R.id.cv_edu_institution))
							.setText(cvObj.education.Institution);
				}
			}
		}
	}

	/**
	 * Puts every control back to its prompt or an empty value and hides the city widgets.
	 */
	private void ClearUIControls() {
		((Spinner) findViewById(R.id.reg_country)).setSelection(0);
		Spinner spin = ((Spinner) findViewById(R.id.reg_city));
		EditText txtCityOther = (EditText) findViewById(R.id.reg_city_other);
		if (spin != null) {
			spin.setSelection(0);
			spin.setVisibility(View.GONE);
		}
		if (txtCityOther != null) {
			txtCityOther.setText("");
			txtCityOther.setVisibility(View.GONE);
		}
		if (findViewById(R.id.reg_city_separator) != null) {
			findViewById(R.id.reg_city_separator).setVisibility(View.GONE);
		}
		((EditText) findViewById(R.id.cv_edu_institution)).setText("");
		((Spinner) findViewById(R.id.cv_edu_degree)).setSelection(0);
		((TextView) findViewById(R.id.cv_completion_date))
				.setText(getString(R.string.edu_completion_date));
		// Zero matches the prompt label set just above, which validate_education rejects.
		completionDateMonth = 0;
		completionDateYear = 0;
	}

	/**
	 * Reads the form and writes one education entry into the shared NewCV draft. The country is
	 * taken only past the prompt position. The city comes from the spinner when it is visible and
	 * past its prompt, otherwise from the other-city text field when that is visible, otherwise it
	 * stays "".
	 */
	private void AddEducation() {
		NewCV cvObject = AppModel.getAppModel().GetNewCVObject();

		Spinner spinCountry = (Spinner) findViewById(R.id.reg_country);
		Spinner spinCity = (Spinner) findViewById(R.id.reg_city);

		EditText txtCityOther = (EditText) findViewById(R.id.reg_city_other);

		String Country = "";
		String City = "";
		if (spinCountry.getSelectedItemPosition() > 0) {
			Country = spinCountry.getSelectedItem().toString();

			if (spinCity != null && spinCity.getVisibility() == View.VISIBLE
					&& spinCity.getSelectedItemPosition() > 0) {
				City = ((Spinner) findViewById(R.id.reg_city)).getSelectedItem()
						.toString();
			} else if (txtCityOther != null
					&& txtCityOther.getVisibility() == View.VISIBLE) {
				City = txtCityOther.getText().toString();
			}
		}
		String Institution = ((EditText) findViewById(R.id.cv_edu_institution))
				.getText().toString();
		String Degree = ((Spinner) findViewById(R.id.cv_edu_degree))
				.getSelectedItem().toString();

		// A typed city that is not in the list has no ISO, so "" is sent with the typed name.
		String cityISO = cities.GetISO(City);
		if (cityISO == null) {
			cityISO = "";
		}

		// The year is passed before the month.
		cvObject.AddEducation(Degree, Institution,
				Integer.toString(completionDateYear),
				Integer.toString(completionDateMonth),
				AppModel.getAppModel().countries.GetISO(Country), cityISO,
				Country, City);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cv_completion_date_button:
			// Hides the keyboard so it does not cover the picker.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(R.id.cv_add_edu_main)
					.getWindowToken(), 0);

			// The date label goes in as tag data, so at OK, GetTagData returns this view to write
			// into.
			dpControl.Show(R.id.cv_add_edu_main,
					findViewById(R.id.cv_completion_date));
			break;

		case R.id.datepicker_control_ok:
			TextView tv = (TextView) dpControl.GetTagData();
			// The label shows the month's name, while completionDateMonth keeps its number.
			tv.setText(dpControl.GetSelectedMonthName() + ", "
					+ dpControl.GetSelectedYear());
			completionDateMonth = dpControl.GetSelectedMonth();
			completionDateYear = dpControl.GetSelectedYear();
			dpControl.Dismiss();
			break;
		case R.id.cv_submit:
			/*
			 * Add Education details to cvObject
			 */
			if (validate_education()) {
				// Writes into the draft before toString serializes it, so the post carries this
				// education.
				AddEducation();

				/*
				 * Call web server to create CV
				 */

				String postJSON = AppModel.getAppModel().GetNewCVObject()
						.toString();

				Map<String, String> postValues = new HashMap<String, String>();
				postValues.put("cv_obj", postJSON);

				// The result comes back through this activity's callbacks as code 42.
				BaytServiceManager task = new BaytServiceManager();
				task.showProgress = true;
				task.progressMsg = "Creating CV ...";
				// 42: create CV request
				task.execute("/cv/create/",
						42,
						CVAddEducation.this, "POST", postValues);
			}
			break;
		case R.id.cv_cancel:
			// Cancel throws the draft away; CLEAR_TOP returns to MyCVs, removing the activities
			// above it.
			AppModel.getAppModel().DeleteNewCVObject();

			finish();
			Intent i = new Intent(CVAddEducation.this, MyCVs.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			break;
		case R.id.cv_back:
			// Back only closes this screen; the draft stays in AppModel.
			finish();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Gives EasyTracker a context before the event tracked when a CV is created.
		EasyTracker.getInstance().setContext(this);
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {
		// Tracks the event, drops the draft and opens MyCVs with the "new cv created" extra set.
		case 42: // CV created
			EasyTracker.getTracker().trackEvent(
		            "Activity",     // Category
		            "CV Created",  // Action
		            "",   // Label
		            0L);    
			AppModel.getAppModel().DeleteNewCVObject();

			Intent i = new Intent(CVAddEducation.this, MyCVs.class);
			i.putExtra("new cv created", true);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case 43:
			// Rebuilds the degree list and reloads the draft into the controls.
			LoadUIControls();
			break;

		case 27: { // countries loaded
			// An empty or unreadable answer leaves no countries, and the spinner stays empty.
			if (AppModel.getAppModel().countries == null)
				break;
			ArrayList<String> list = AppModel.getAppModel().countries
					.GetCountryList();

			list.add(0, getString(R.string.select_country));
			Spinner spinnerCountry = (Spinner) findViewById(R.id.reg_country);

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spinnerCountry.setAdapter(dataAdapter);

			spinnerCountry
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							if (pos == 0) {
								cities = new Cities(new JSONObject());
								Spinner spinnerCities = (Spinner) findViewById(R.id.reg_city);
								spinnerCities.setVisibility(View.GONE);
								findViewById(R.id.reg_city_separator)
										.setVisibility(View.GONE);
								EditText et = (EditText) findViewById(R.id.reg_city_other);
								if (et != null) {
									et.setText("");
									et.setVisibility(View.GONE);
								}
							} else {
								String selectedCountry = parent
										.getItemAtPosition(pos).toString();
								SelectedCountry = selectedCountry;
								BaytRequestManager.getCityForCountry(
										CVAddEducation.this, selectedCountry,
										true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		}
			break;

		case 28: // cities of the selected country loaded
			// On an empty reply or bad JSON, or a failed request, cities is left empty, so no city
			// of another country is offered.
			cities = new Cities(new JSONObject());
			// A JSONException from malformed text is swallowed, leaving the empty Cities set
			// above.
			try {
				if (json != null && json != "") {
					JSONObject jsonObj = new JSONObject(json);
					cities = new Cities(jsonObj);
				}
			} catch (JSONException e) {
			}

			ArrayList<String> listCities = cities.GetCityList();

			Spinner spinnerCities = (Spinner) findViewById(R.id.reg_city);
			spinnerCities.setVisibility(View.VISIBLE);
			findViewById(R.id.reg_city_separator).setVisibility(View.VISIBLE);
			EditText et = (EditText) findViewById(R.id.reg_city_other);
			if (et != null) {
				et.setText("");
				et.setVisibility(View.GONE);
			}
			// With three cities the list becomes: 0 the prompt, 1 to 3 the cities, 4 the
			// other-city entry.
			listCities.add(0, getString(R.string.select_city));
			listCities.add(getString(R.string.other_city_hint));

			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, listCities);

			// Drop down layout style - list view with radio button
			dataAdapter2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spinnerCities.setAdapter(dataAdapter2);
			spinnerCities
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// The prompt changes nothing; validate_education rejects it while the
							// spinner is visible.
							if (pos == 0) {

							} else {
								String selectedCity = parent.getItemAtPosition(
										pos).toString();
								SelectedCity = selectedCity;

								// Choosing the other-city entry swaps the spinner for the text
								// field; AddEducation and validate_education then read the typed
								// text.
								if (selectedCity
										.equalsIgnoreCase(getString(R.string.other_city_hint))) {
									findViewById(R.id.reg_city_other)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.reg_city).setVisibility(
											View.GONE);
								} else {
									findViewById(R.id.reg_city_other)
											.setVisibility(View.GONE);
									findViewById(R.id.reg_city).setVisibility(
											View.VISIBLE);
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			break;

		}
	}

	/**
	 * Creation failure goes to Home and keeps the draft; a failed city request runs case 28 with
	 * null, which shows the city spinner with only the prompt and the other-city entry.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		case 42: // CV creation failed
			Intent i = new Intent(CVAddEducation.this, Home.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case 28:
			onRequestSuccess(null, request_code);
			break;
		}
	}

	private void Invalidate(String message) {
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Checks the fields in a fixed order; the first failure shows its message in a long toast and
	 * returns false. A 101-character institution, for example, passes the empty check and fails
	 * the length check, which shows a fixed English message.
	 */
	public boolean validate_education() {
		Spinner spinCountry = (Spinner) findViewById(R.id.reg_country);
		Spinner spinCity = (Spinner) findViewById(R.id.reg_city);

		EditText txtCityOther = (EditText) findViewById(R.id.reg_city_other);

		String Institution = ((EditText) findViewById(R.id.cv_edu_institution))
				.getText().toString();
		String Degree = ((Spinner) findViewById(R.id.cv_edu_degree))
				.getSelectedItem().toString();
		TextView complition = ((TextView) findViewById(R.id.cv_completion_date));

		// Position 0 of the degree list holds the prompt. This compares its text in the current
		// language, not the position.
		if (Degree.equals(getString(R.string.edu_select_degree))) {
			Invalidate(getString(R.string.ERROR_CV_DEGREE));
			return false;
		} else if (Institution == null || Institution.equals("")) {
			Invalidate(getString(R.string.ERROR_CV_INSTITUTION));
			return false;
		} else if (Institution.length() > 100) {
			Invalidate("Institution field allows 100 characters");
			return false;
		} else if (complition.getText().toString().equals("")
				|| complition.getText().toString() == null
				|| complition.getText().toString().equals(getString(R.string.edu_completion_date))) {
			Invalidate(getString(R.string.ERROR_CV_COMPLETION_DATE));
			return false;
		} else if (spinCountry.getSelectedItemPosition() <= 0) {
			Invalidate(getString(R.string.ERROR_CV_COUNTRY));
			return false;
		} else if ((spinCity.getVisibility() != View.GONE)
				&& spinCity.getSelectedItemPosition() == 0) {
			Invalidate(getString(R.string.ERROR_CV_CITY));
			return false;
		} else if (txtCityOther.getVisibility() != View.GONE
				&& (txtCityOther.getText().toString().equals("") || txtCityOther
						.getText().toString() == null)) {
			Invalidate(getString(R.string.ERROR_CV_CITY));
			return false;
		} else {
			// Logged with an empty tag once every check has passed.
			Log.d("", "spinCountry " + spinCountry.getSelectedItem().toString());
			if (spinCity.getVisibility() != View.GONE)
				Log.d("", "spinCity " + spinCity.getSelectedItem().toString());

			Log.d("", "txtCityOther " + txtCityOther.getText().toString());
			Log.d("", "Institution " + Institution);
			Log.d("", "Degree " + Degree);

		}
		return true;
	}
}
