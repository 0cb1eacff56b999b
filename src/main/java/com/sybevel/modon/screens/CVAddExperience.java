/*
 * Runs the CV step where one work experience is entered into the new-CV draft held by AppModel,
 * then moves on to the education step. updateView builds the layout in the saved language, fills
 * the industry and job-role spinners from CVItems, and fills the country spinner from AppModel or
 * from a network request. Answers come back to onRequestSuccess by request code, and a chosen
 * country leads to a city request whose answer fills the city spinner. One date picker serves both
 * date labels; its OK button is handled in onClick, which records month and year in fields. The
 * Add button validates the form, writes the entry into the draft through AddExperience and opens
 * the education screen, and a blank end-date label is stored as a current job.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.sybevel.modon.model.Countries;
import com.sybevel.modon.model.NewCV;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.util.CustomDatePickerControl;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the listener for every button and date label and as the receiver of
 * BaytRequestManager answers, which onRequestSuccess tells apart by request code.
 */
public class CVAddExperience extends Activity implements IHttpRequester, View.OnClickListener {

    /**
     * Serves both date labels. The label it was opened for is carried as its tag and read back
     * when OK is pressed.
     */
    private CustomDatePickerControl dpControl;

    /**
     * Month and year of the start pick, set from the picker or from the draft. They stay 0 until
     * then, and these numbers, not the label text, are what AddExperience saves.
     */
    int startDateMonth;
    int startDateYear;

    /**
     * Same for the end date. They are left untouched when the draft marks the job as current.
     */
    int endDateMonth;
    int endDateYear;

    /**
     * Stays null until a country list exists in AppModel or arrives in a request answer.
     * AddExperience looks up the ISO code through it.
     */
    private Countries countries;
    /**
     * Starts empty so city lookups have an object before any city answer arrives. It is reset to
     * empty whenever the country prompt is chosen.
     */
    private Cities cities = new Cities(new JSONObject());

    /**
     * Set by the spinner listeners to the last chosen names. The prompt row never sets them.
     */
    private String SelectedCountry;
    private String SelectedCity;

    /**
     * Runs when a configuration change is handled without recreating the activity. The screen is
     * rebuilt, then gets back what was typed and chosen, and the picked dates with their labels,
     * which a draft reloaded by updateView would otherwise replace.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Taken before the layout is replaced. Restoring matches views by id, so only views with
        // the same ids in the rebuilt layout take back their state.
        Bundle state = getWindow().saveHierarchyState();
        CharSequence startDate = ((TextView) findViewById(R.id.cv_start_date)).getText();
        CharSequence endDate = ((TextView) findViewById(R.id.cv_end_date)).getText();
        int[] dates = { startDateMonth, startDateYear, endDateMonth, endDateYear };
        updateView();
        getWindow().restoreHierarchyState(state);
        ((TextView) findViewById(R.id.cv_start_date)).setText(startDate);
        ((TextView) findViewById(R.id.cv_end_date)).setText(endDate);
        startDateMonth = dates[0];
        startDateYear = dates[1];
        endDateMonth = dates[2];
        endDateYear = dates[3];
    }

    /**
     * Builds the whole screen and runs again on each configuration change, so every adapter and
     * listener is created anew here. The language comes from the stored preference, defaulting to
     * "en" when unset. It is applied to the default locale and to the resources before the layout
     * is inflated, so strings load in that language.
     */
    private void updateView() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(CVAddExperience.this);
        AppModel.getAppModel().preferredLanguage = prefs.getString(
                "preferredLanguage", "en");
        Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext()
                .getResources()
                .updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());

        // The model's language check picks between two layouts. Both must hold the same view ids,
        // since every lookup below uses one set.
        if (AppModel.getAppModel().isLanguageEnglish())
            setContentView(R.layout.cv_add_experience);
        else
            setContentView(R.layout.ar_cv_add_experience);

        findViewById(R.id.cv_start_date).setOnClickListener(this);
        findViewById(R.id.cv_end_date).setOnClickListener(this);
        findViewById(R.id.cv_start_date_button).setOnClickListener(this);
        findViewById(R.id.cv_end_date_button).setOnClickListener(this);
        findViewById(R.id.cv_cancel).setOnClickListener(this);
        findViewById(R.id.cv_add_education).setOnClickListener(this);
        findViewById(R.id.cv_back).setOnClickListener(this);

        // Its OK button arrives in onClick under datepicker_control_ok.
        dpControl = new CustomDatePickerControl(this, this);

        CVItems cvi = CVItems.getInstance();
        // Without loaded industries and job roles the form cannot be filled, so the screen closes.
        // finish only schedules that, so the country setup below still runs.
        if (cvi.hasLoaded() == false) {
            finish();
        } else {
            LoadUIControls();
        }

        // A non-empty list cached in AppModel is used at once. Otherwise a country request is
        // sent, and its answer, request code 27, builds the same spinner in onRequestSuccess.
        if (AppModel.getAppModel().countries != null
                && AppModel.getAppModel().countries.GetCountryList().size() > 0) {
            countries = AppModel.getAppModel().countries;
            ArrayList<String> list = countries
                    .GetCountryList();
            // Row 0 is the prompt, so the listener and AddExperience treat position 0 as no
            // country.
            list.add(0, getString(R.string.select_country));
            Spinner spinnerCountry = (Spinner) findViewById(R.id.reg_country);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(dataAdapter);

            spinnerCountry
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                View view, int pos, long id) {
                            // Going back to the prompt clears the cities and hides the city
                            // spinner and its separator, so no city of an earlier country can be
                            // saved.
                            if (pos == 0) {
                                cities = new Cities(new JSONObject());
                                Spinner spinnerCities = (Spinner) findViewById(R.id.reg_city);
                                spinnerCities.setVisibility(View.GONE);
                                findViewById(R.id.reg_city_separator)
                                        .setVisibility(View.GONE);
                            } else {
                                String selectedCountry = parent
                                        .getItemAtPosition(pos).toString();
                                SelectedCountry = selectedCountry;
                                // The answer comes back as request code 28. onRequestFailure
                                // passes a failed request on as an empty answer.
                                BaytRequestManager.getCityForCountry(
                                        CVAddExperience.this, selectedCountry,
                                        true);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapter) {
                        }
                    });

            // Selecting the draft's country goes through the listener above. Its cities are then
            // requested, and the city answer restores the draft's city.
            if (AppModel.getAppModel().isNewCVAvailable()) {
                NewCV cvObj = AppModel.getAppModel()
                        .GetNewCVObject();
                if (cvObj.experience != null) {
                    if (!cvObj.experience.Country.equals("")) {
                        spinnerCountry.setSelection(dataAdapter
                                .getPosition(cvObj.experience.Country));
                    }
                }
            }
        } else {
            BaytRequestManager.loadCountries(this, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateView();
    }

    /**
     * Fills the industry and job-role spinners, each with its prompt at row 0, and copies the
     * draft's experience into the form. It runs from updateView and again when request code 43 is
     * answered, and it returns at once while CVItems has nothing loaded.
     */
    private void LoadUIControls() {
        CVItems cvi = CVItems.getInstance();
        if (cvi.hasLoaded() == false)
            return;

        ArrayList<String> industries = cvi.GetIndustries();
        industries.add(0, getString(R.string.industry));

        Spinner spinner = (Spinner) findViewById(R.id.cv_add_exp_industry);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, industries);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        // Spinner 2
        ArrayList<String> jobrole = cvi.GetJobRoles();
        jobrole.add(0, getString(R.string.jobrole));

        Spinner spinner2 = (Spinner) findViewById(R.id.cv_add_exp_jobrole);
        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, jobrole);
        spinnerAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(spinnerAdapter2);

        // Check if New CV object is available, then set the values
        if (AppModel.getAppModel().isNewCVAvailable()) {
            NewCV cvObj = AppModel.getAppModel().GetNewCVObject();

            if (cvObj.experience != null) {

                // Draft values are numeric strings. A null or empty one leaves the field as it
                // was, and a non-numeric one makes parseInt throw.
                if (cvObj.experience.StartDateMonth != null && cvObj.experience.StartDateMonth.equals("") == false) {
                    startDateMonth = Integer.parseInt(cvObj.experience.StartDateMonth);
                }

                if (cvObj.experience.StartDateYear != null && cvObj.experience.StartDateYear.equals("") == false) {
                    startDateYear = Integer.parseInt(cvObj.experience.StartDateYear);
                }

                // A current job has no end date, so the end fields keep their values and the end
                // label is left blank below.
                if (cvObj.experience.present == false) {
                    if (cvObj.experience.EndDateMonth != null && cvObj.experience.EndDateMonth.equals("") == false) {
                        endDateMonth = Integer.parseInt(cvObj.experience.EndDateMonth);
                    }

                    if (cvObj.experience.EndDateYear != null && cvObj.experience.EndDateYear.equals("") == false) {
                        endDateYear = Integer.parseInt(cvObj.experience.EndDateYear);
                    }
                }

                // An empty saved value leaves the prompt selected, which validation rejects.
                if (!cvObj.experience.Industry.equals(""))
                    spinner.setSelection(spinnerAdapter.getPosition(cvObj.experience.Industry));

                if (!cvObj.experience.JobRole.equals(""))
                    spinner2.setSelection(spinnerAdapter2.getPosition(cvObj.experience.JobRole));

                ((TextView) findViewById(R.id.cv_start_date)).setText(dpControl
                        .GetSelectedMonthNameOneBased(cvObj.experience.StartDateMonth)
                        + ", " + cvObj.experience.StartDateYear);

                // A blank end label marks a current job, and AddExperience reads it back that way
                // as present.
                if (cvObj.experience.present == true) {
                    ((TextView) findViewById(R.id.cv_end_date))
                            .setText("");
                } else {
                    ((TextView) findViewById(R.id.cv_end_date)).setText(dpControl
                            .GetSelectedMonthNameOneBased(cvObj.experience.EndDateMonth)
                            + ", "
                            + cvObj.experience.EndDateYear);
                }

                ((EditText) findViewById(R.id.cv_add_exp_company))
                        .setText(cvObj.experience.CompanyName);

                ((EditText) findViewById(R.id.cv_add_exp_position)).setText(cvObj.experience.Position);

                ((EditText) findViewById(R.id.cv_add_exp_work_desc))
                        .setText(cvObj.experience.WorkDescription);

            }

        }

    }

    /**
     * Dispatches by view id: the form buttons, the two date labels with their buttons, and the
     * picker's OK button.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Back only closes this step. The draft keeps what was saved so far.
            case R.id.cv_back:
                finish();
                break;
            // Cancel drops the whole draft and returns to MyCVs. If MyCVs is already in the task,
            // CLEAR_TOP removes the screens above it, so the earlier CV steps close too.
            case R.id.cv_cancel:
                AppModel.getAppModel().DeleteNewCVObject();
                finish();
                final Intent i = new Intent(this, MyCVs.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
            case R.id.cv_start_date:
            case R.id.cv_start_date_button:
                // The keyboard is hidden first so it does not cover the picker. The date label
                // passed in becomes the picker's tag, which the OK case uses to know which date to
                // set.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(findViewById(R.id.cv_add_exp_main)
                        .getWindowToken(), 0);
                dpControl.Show(R.id.cv_add_exp_main, findViewById(R.id.cv_start_date));
                break;
            case R.id.cv_end_date:
            case R.id.cv_end_date_button:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(findViewById(R.id.cv_add_exp_main)
                        .getWindowToken(), 0);
                dpControl.Show(R.id.cv_add_exp_main, findViewById(R.id.cv_end_date));
                break;
            // The tagged label shows the picked month name, a comma and the year, so a pick in
            // 2015 ends in ", 2015". The matching month and year fields are set from the picker.
            case R.id.datepicker_control_ok:
                TextView tv = (TextView) dpControl.GetTagData();
                tv.setText(dpControl.GetSelectedMonthName() + ", "
                        + dpControl.GetSelectedYear());

                if (tv.getId() == R.id.cv_start_date) {
                    startDateMonth = dpControl.GetSelectedMonth();
                    startDateYear = dpControl.GetSelectedYear();
                } else if (tv.getId() == R.id.cv_end_date) {
                    endDateMonth = dpControl.GetSelectedMonth();
                    endDateYear = dpControl.GetSelectedYear();
                }

                dpControl.Dismiss();
                break;
            // Nothing is stored unless every check passes. This screen stays on the back stack
            // under the education step.
            case R.id.cv_add_education:
                if (validate_experience()) {
                    AddExperience();
                    final Intent intent = new Intent(this, CVAddEducation.class);
                    startActivity(intent);
                }
                break;
            default: {

            }
        }
    }

    /**
     * Reads the form and adds one experience to the draft. Country and city are empty strings
     * while their prompt is selected or the city spinner is missing, and their ISO codes come from
     * the loaded lists. Dates are sent as the stored ints: month 3, year 2015 becomes "3" and
     * "2015", and an unset field becomes "0".
     */
    private void AddExperience() {
        NewCV cvObject = AppModel.getAppModel().GetNewCVObject();

        Spinner spinCountry = (Spinner) this.findViewById(R.id.reg_country);
        Spinner spinCity = (Spinner) this.findViewById(R.id.reg_city);
        String Country = "";
        String City = "";

        if (spinCountry.getSelectedItemPosition() > 0) {
            Country = spinCountry.getSelectedItem().toString();
        }

        if(spinCity != null && spinCity.getSelectedItemPosition() > 0) {
            City = ((Spinner) this.findViewById(R.id.reg_city))
                    .getSelectedItem().toString();
        }

        String CompanyName = ((EditText) findViewById(R.id.cv_add_exp_company))
                .getText().toString();
        String Industry = ((Spinner) findViewById(R.id.cv_add_exp_industry))
                .getSelectedItem().toString();

        String Position = ((EditText) findViewById(R.id.cv_add_exp_position))
                .getText().toString();
        String WorkDescription = ((EditText) findViewById(R.id.cv_add_exp_work_desc))
                .getText().toString();
        String JobRole = ((Spinner) findViewById(R.id.cv_add_exp_jobrole))
                .getSelectedItem().toString();
        // An empty end label means a current job, matching how LoadUIControls shows one.
        boolean present = ((TextView) findViewById(R.id.cv_end_date)).
                        getText().toString().equals("");

        cvObject.AddExperience(Integer.toString(startDateYear),
                Integer.toString(startDateMonth), Integer.toString(endDateYear),
                Integer.toString(endDateMonth), countries.GetISO(Country), cities.GetISO(City),
                Country, City, CompanyName, Industry, Position, WorkDescription,
                JobRole, present);
    }

    /**
     * Handles answers by request code: 27 carries the country list, 28 the cities of the chosen
     * country, and 43 only reloads the industry and job-role spinners. Other codes are ignored.
     */
    public void onRequestSuccess(String json, int request_code) {
        switch (request_code) {
            case 27: {
                // An empty or unreadable answer leaves an empty list: only the prompt is shown.
                countries = new Countries(new JSONObject());
                try {
                    if (json != null && json != "") {
                        JSONObject jsonObj = new JSONObject(json);
                        countries = new Countries(jsonObj);
                    }
                } catch (JSONException ex) {
                }

                // Same setup as in updateView, with the prompt at row 0 and the same listener. A
                // change to one copy needs the same change in the other.
                ArrayList<String> list = countries
                        .GetCountryList();
                list.add(0, getString(R.string.select_country));
                Spinner spinnerCountry = (Spinner) findViewById(R.id.reg_country);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, list);
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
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
                                } else {
                                    String selectedCountry = parent
                                            .getItemAtPosition(pos).toString();
                                    SelectedCountry = selectedCountry;
                                    BaytRequestManager.getCityForCountry(
                                            CVAddExperience.this, selectedCountry,
                                            true);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapter) {
                            }
                        });

                if (AppModel.getAppModel().isNewCVAvailable()) {
                    NewCV cvObj = AppModel.getAppModel()
                            .GetNewCVObject();
                    if (cvObj.experience != null) {
                        if (!cvObj.experience.Country.equals("")) {
                            spinnerCountry.setSelection(dataAdapter
                                    .getPosition(cvObj.experience.Country));
                        }
                    }
                }
            }
            break;
            case 28: {
                // An empty or unreadable answer leaves no cities, not those of another country.
                cities = new Cities(new JSONObject());
                try {
                    if (json != null && json != "") {
                        JSONObject jsonObj = new JSONObject(json);
                        cities = new Cities(jsonObj);
                    }
                } catch (JSONException ex) {
                }

                ArrayList<String> listCities = cities
                        .GetCityList();
                Spinner spinnerCities = (Spinner) findViewById(R.id.reg_city);
                // Visibility is decided before the prompt is added, so a country without cities
                // hides the spinner instead of showing the prompt alone.
                if (listCities == null || listCities.size() == 0) {
                    spinnerCities.setVisibility(View.GONE);
                    findViewById(R.id.reg_city_separator).setVisibility(
                            View.GONE);
                } else {
                    spinnerCities.setVisibility(View.VISIBLE);
                    findViewById(R.id.reg_city_separator).setVisibility(
                            View.VISIBLE);
                }

                listCities.add(0, getString(R.string.select_city));
                ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, listCities);
                dataAdapter2
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCities.setAdapter(dataAdapter2);

                spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {
                        // Row 0 is the prompt and is not recorded.
                        if (pos != 0) {
                            String selectedCity = parent.getItemAtPosition(pos)
                                    .toString();
                            SelectedCity = selectedCity;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });

                // Restores the draft's city once the draft's country has brought in its cities.
                if (AppModel.getAppModel().isNewCVAvailable()) {
                    NewCV cvObj = AppModel.getAppModel()
                            .GetNewCVObject();
                    if (cvObj.experience != null) {
                        if (!cvObj.experience.City.equals("")) {
                            spinnerCities.setSelection(dataAdapter2
                                    .getPosition(cvObj.experience.City));
                        }
                    }
                }
            }
            break;
            case 43:
                LoadUIControls();
                break;
            default:

        }
    }

    public void onRequestFailure(int error_code, int request_code) {
        // A failed city request is taken as an empty answer, so no city of the previous country
        // stays chosen.
        if (request_code == 28)
            onRequestSuccess(null, request_code);
    }

    /**
     * Shows one long toast. Validation calls it only for the first failed check.
     */
    private void Invalidate(String message) {
        Toast toast = Toast.makeText(getBaseContext(), message,
                Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its message and
     * returning false. Prompts are matched case-insensitively against the localized prompt
     * strings, so a spinner still on its prompt fails. The end-date check catches only null, which
     * getText().toString() does not return, so a blank end date passes and is saved as a current
     * job.
     */
    public boolean validate_experience() {
        final TextView date_of_start = (TextView) findViewById(R.id.cv_start_date);
        final TextView date_of_end = (TextView) findViewById(R.id.cv_end_date);
        final Spinner country = (Spinner) findViewById(R.id.reg_country);
        final EditText companyfield = (EditText) findViewById(R.id.cv_add_exp_company);
        final Spinner industryfield = (Spinner) findViewById(R.id.cv_add_exp_industry);
        final Spinner jobrolefield = (Spinner) findViewById(R.id.cv_add_exp_jobrole);
        final EditText positionfield = (EditText) findViewById(R.id.cv_add_exp_position);
        final EditText descriptionfield = (EditText) findViewById(R.id.cv_add_exp_work_desc);

        String startdate = date_of_start.getText().toString();
        String enddate = date_of_end.getText().toString();
        // A country list that has not come yet counts as its prompt.
        String countryvalue = country.getSelectedItem() != null ? country.getSelectedItem().toString()
                : getString(R.string.select_country);
        String companyvalue = companyfield.getText().toString();
        String industryvalue = industryfield.getSelectedItem()
                .toString();
        String jobrolevalue = jobrolefield.getSelectedItem().toString();
        String positionvalue = positionfield.getText().toString();
        String descriptionvalue = descriptionfield.getText().toString();
        boolean b = true;
        if (startdate == null || startdate.equals("")) {
            Invalidate(getString(R.string.ERROR_CV_START_DATE));
            b = false;
        } else if (enddate == null) {
            Invalidate(getString(R.string.ERROR_CV_END_DATE));
            b = false;
        } else if (countryvalue.equalsIgnoreCase(getString(R.string.select_country))) {
            Invalidate(getString(R.string.ERROR_CV_COUNTRY));
            b = false;
        } else if (companyvalue == null || companyvalue.equals("")) {
            Invalidate(getString(R.string.ERROR_CV_COMPANY));
            b = false;
        } else if (companyvalue.length() > 100) {
            Invalidate("Company field allows maximum 100 characters");
            b = false;
        } else if (industryvalue.equalsIgnoreCase(getString(R.string.industry))) {
            Invalidate(getString(R.string.ERROR_CV_INDUSTRY));
            b = false;
        } else if (jobrolevalue.equalsIgnoreCase(getString(R.string.jobrole))) {
            Invalidate(getString(R.string.ERROR_CV_JOB_ROLE));
            b = false;
        } else if (positionvalue == null || positionvalue.equals("")) {
            Invalidate(getString(R.string.ERROR_CV_POSITION));
            b = false;
        } else if (positionvalue.length() > 100) {
            Invalidate("Position field allows maximum 100 characters");
            b = false;
        } else if (descriptionvalue == null || descriptionvalue.equals("")) {
            Invalidate("Please enter Description");
            b = false;
        } else if (descriptionvalue.length() > 4000) {
            Invalidate("Description field allows maximum 4000 characters");
            b = false;
        } else {
            b = true;
        }
        return b;
    }
}
