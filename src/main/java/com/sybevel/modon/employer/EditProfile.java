/*
 * Lets an employer edit their personal profile. onCreate reads the stored values from the intent,
 * fills the text fields and spinners, and loads the country list, either from the copy held in
 * AppModel or through a request answered under code 27. Picking a residence country asks for its
 * cities, which come back under code 28 and fill the city spinner or the free-text city field. The
 * spinner listeners write the selected_* fields, and the `on` flag and the cities object are
 * shared with validate and getISO. Submit checks the fields, turns names into ISO codes, and posts
 * the profile under code 107; that reply closes the screen.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Cities;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends Activity implements IHttpRequester {

    /**
     * Bound in onCreate after setContentView. Their text is read through getText, so leading and
     * trailing spaces are never sent.
     */
    EditText fname, lname,
            contact_title, ha_city_text,
            email, mobile_phone_area_code,
            mobile_phone;
    /**
     * Their selected texts are joined into the posted birthdate in the order year, month, day.
     */
    Spinner birth_month, birth_day, birth_year;
    Spinner nationality, ha_country_code,
            ha_city_code, gender;

    /**
     * Stored city name (key "8"). It preselects the city spinner by exact name and prefills the
     * free-text city field whenever that field is shown.
     */
    String cityVal;

    LinearLayout citylayout;

    /**
     * Filled in onCreate with male then female. A spinner position is an index into this list, so
     * the gender listener maps a position straight to its code.
     */
    List<Gender> gender_list = new ArrayList<Gender>();

    /**
     * Set only when a non-empty city list arrives under code 28. getISO reads it for city lookups,
     * so a city name can only be resolved after that response.
     */
    private Cities cities;
    /**
     * Pairs the gender code sent to the server ("m" or "f") with the localized text shown in the
     * spinner.
     */
    public class Gender {
        String display_name;
        String value;
        public Gender(String value, String display_name) {
            this.display_name = display_name;
            this.value = value;
        }
        public String getDisplay_name() {
            return display_name;
        }
        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Renders gender_list in the gender spinner. getItem returns null and getItemId returns 0, so
     * a choice can only be read by its position, which is what the gender listener does.
     */
    public class GenderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gender_list.size();
        }
        @Override
        public Object getItem(int position) { return null; }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate( android.R.layout.simple_spinner_dropdown_item, null);
            }
            TextView text1 = (TextView) row.findViewById(android.R.id.text1);
            text1.setText(gender_list.get(position).getDisplay_name());
            text1.setTag(gender_list.get(position).getValue());
            return row;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
            }
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            text1.setText( gender_list.get((position)).getDisplay_name() );
            text1.setTag( gender_list.get((position)).getValue() );
            return convertView;
        }
    }

    /**
     * The nationality and country fields hold country display names, not codes; getISO converts
     * them at submit. They start from the stored values, so validate passes even if those spinners
     * are never touched. ha_selected_city stays null until a city spinner reports a choice.
     */
    protected String selected_nationality, selected_gender, selected_country, ha_selected_city;
    Button reg_btnCancel, btnSubmit;
    /**
     * The profile map taken from the intent extra. It is read again when the country and city
     * lists arrive.
     */
    HashMap<String, String> data;
    /**
     * True only while the city spinner shows a list. validate requires a city only when it is
     * true.
     */
    Boolean on=false;

    /**
     * Builds the form in this order: stored values, layout, birth-date spinners, buttons, text
     * fields, gender, then the country lists. The country lists may arrive later, through
     * onRequestSuccess.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // profile_data maps numeric string keys to stored values. "8" is the city, "13"
        // nationality, "17" residence country, "14" birth date, "11" first name, "2" last name,
        // "16" title, "9" email, "10" mobile and "12" gender. The key "City" fills the free-text
        // city.
        data = (HashMap<String, String>) getIntent().getSerializableExtra("profile_data");
        cityVal = data.get("8");
        selected_nationality = data.get("13");
        selected_country = data.get("17");

        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        citylayout=(LinearLayout)findViewById(R.id.citylayout);

        // The layout must be set before any findViewById below. Both layouts must therefore
        // contain every id looked up here.
        if (AppModel.getAppModel().isLanguageEnglish()) {
            setContentView(R.layout.edit_personal_information);
        } else {
            setContentView(R.layout.ar_edit_personal_information);
        }

        birth_month = (Spinner) findViewById(R.id.birth_month);
        birth_day = (Spinner) findViewById(R.id.birth_day);
        birth_year = (Spinner) findViewById(R.id.birth_year);

        // Only this branch preselects the stored birth date, when there is one with its three parts
        // (an employer who registered in the app has none). The layout choice above uses
        // isLanguageEnglish instead.
        if(AppModel.getAppModel().preferredLanguage.equals("en") && data.get("14") != null && data.get("14").split(" ").length == 3){

            // The year list holds a "Year" prompt at index 0, then each year from 1970 up to the
            // current year. It therefore has (current year − 1970 + 2) entries.
            Calendar calendar = Calendar.getInstance();
            int today_year = calendar.get(Calendar.YEAR);
            List<String> list = new ArrayList<String>();
            list.add("Year");
            for (int i = 1970; i <= today_year; i += 1) {
                list.add(String.valueOf(i));
            }

            // stored birth date is "day month year"
            String[] DOB = data.get("14").split(" ");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            birth_year.setAdapter(dataAdapter);

            // The year is matched by exact text. A year before 1970 is not in the list, so
            // getPosition gives -1.
            String birthYear = DOB[2];
            if(!birthYear.equals(null)){
                int spinnerPostion = dataAdapter.getPosition(birthYear);
                birth_year.setSelection(spinnerPostion);
            }

            String birthMonth = DOB[1];
            // getPosition matches by equality, so the entries of R.array.arry_months must use the
            // same text as getMonthValue returns for the month to be preselected. A month that is
            // not an English month name leaves the month prompt selected.
            String birthMonthVal = getMonthValue(birthMonth);

            ArrayAdapter<CharSequence> MonthAdapter = ArrayAdapter
                    .createFromResource(this, R.array.arry_months,
                            android.R.layout.simple_spinner_item);
            MonthAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            birth_month.setAdapter(MonthAdapter);

            if(birthMonthVal != null){
                // Preselects the month whose text equals the number from getMonthValue. For
                // example, "March" gives "3".
                int spinnerPostion = MonthAdapter.getPosition(birthMonthVal);
                birth_month.setSelection(spinnerPostion);
            }

            ArrayAdapter<CharSequence> DayAdapter = ArrayAdapter
                    .createFromResource(this, R.array.arry_days,
                            android.R.layout.simple_spinner_item);
            DayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            birth_day.setAdapter(DayAdapter);

            // The day is matched by exact text against the entries of R.array.arry_days.
            String birthDay = DOB[0];
            if(!birthDay.equals(null)){
                int spinnerPostion = DayAdapter.getPosition(birthDay);
                birth_day.setSelection(spinnerPostion);
            }


        } else {
            // Same adapters, but nothing is preselected. Unless the user changes them, the
            // birthdate posted at submit is built from whatever texts stay selected, the prompts
            // included.
            Calendar calendar = Calendar.getInstance();
            int today_year = calendar.get(Calendar.YEAR);
            List<String> list = new ArrayList<String>();
            list.add("Year");
            for (int i = 1970; i <= today_year; i += 1) {
                list.add(String.valueOf(i));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            birth_year.setAdapter(dataAdapter);

            ArrayAdapter<CharSequence> MonthAdapter = ArrayAdapter
                    .createFromResource(this, R.array.arry_months,
                            android.R.layout.simple_spinner_item);
            MonthAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            birth_month.setAdapter(MonthAdapter);

            ArrayAdapter<CharSequence> DayAdapter = ArrayAdapter
                    .createFromResource(this, R.array.arry_days,
                            android.R.layout.simple_spinner_item);
            DayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            birth_day.setAdapter(DayAdapter);

        }

        // Submit runs validation and, only if it passes, the update request.
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });

        // The back button takes the normal back path, so unsaved edits are dropped.
        reg_btnCancel = (Button) findViewById(R.id.btn_back);
        reg_btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Text fields are filled straight from the stored map by their numeric keys.
        fname = (EditText) findViewById(R.id.fname);
        fname.setText(data.get("11"));

        lname = (EditText) findViewById(R.id.last_name);
        lname.setText(data.get("2"));

        contact_title = (EditText) findViewById(R.id.contact_title);
        contact_title.setText(data.get("16"));

        ha_city_text = (EditText) findViewById(R.id.ha_city_text);
        ha_city_text.setText(data.get("City"));

        email = (EditText) findViewById(R.id.email);
        email.setText(data.get("9"));

        // The mobile number is stored as "area-number". For example, "50-1234567" fills area code
        // "50" and number "1234567". Any failure in this block is only logged, and leaves the
        // fields it did not fill empty.
        mobile_phone_area_code = (EditText) findViewById(R.id.mobile_phone_area_code);
        mobile_phone = (EditText) findViewById(R.id.mobile_phone);
        try {
            // A number without "-" splits into one part. The whole number then lands in the area
            // code field, and reading the second part throws, which leaves the number field empty.
            String mob_number = data.get("10");
            String[] mob_number1 = mob_number.split("-");

            mobile_phone_area_code.setText(mob_number1[0]);
            mobile_phone.setText(mob_number1[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nationality = (Spinner) findViewById(R.id.nationality);

        gender = (Spinner) findViewById(R.id.gender);

        ha_country_code = (Spinner) findViewById(R.id.ha_country_code);

        ha_city_code = (Spinner) findViewById(R.id.ha_city_code);

        // Male is added first, so it is position 0 and is the spinner's default.
        gender_list.add(new Gender("m", getResources().getString(R.string.male)));
        gender_list.add(new Gender("f", getResources().getString(R.string.female)));

        gender.setAdapter(new GenderAdapter());
        // The stored gender ("12") is its display name; Male stays selected when it matches none.
        for (int i = 0; i < gender_list.size(); i++) {
            if (gender_list.get(i).getDisplay_name().equals(data.get("12"))) gender.setSelection(i);
        }
        // Stores the code ("m" or "f") of the chosen entry; validate and the post read it. The
        // spinner also reports its first selection once laid out, so this runs without a tap.
        gender.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selected_gender = gender_list.get(position).getValue();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The country list is chosen by preferredLanguage being "en", while the layout above is
        // chosen by isLanguageEnglish.
        if(AppModel.getAppModel().preferredLanguage.equals("en")){
            getCountries();
        } else {
            getCountriesAR();
        }

    }

    /**
     * Network task complete listener
     */
    @Override
    public void onRequestSuccess(String json, int request_code) {
        // Dispatches on the request code: 27 countries loaded, 28 cities for a country, 107
        // profile updated. Other codes are ignored.
        switch (request_code) {
            case 27: {
                // Reads the countries from AppModel rather than from json, so the load request
                // must have stored them there.
                if (AppModel.getAppModel().isLanguageEnglish()) {
                    ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
                    // The select-country prompt sits at position 0. Each country listener skips
                    // position 0, so the prompt never replaces a selected value.
                    list.add(0, Farsi.Convert(getString(R.string.select_country)));
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, list);
                    dataAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    nationality.setAdapter(dataAdapter);

                    // Preselects the stored nationality by exact name. An unknown name gives
                    // position -1.
                    String nationalityVal = data.get("13");

                    if(nationalityVal != null){
                        int spinnerPostion = dataAdapter.getPosition(nationalityVal);
                        nationality.setSelection(spinnerPostion);
                    }

                    nationality.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                            if (pos != 0) {
                                String selectedCountry = parent.getItemAtPosition(pos).toString();
                                selected_nationality = selectedCountry;
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    // The same adapter serves both spinners, so both show the same list with the
                    // prompt at position 0.
                    ha_country_code.setAdapter(dataAdapter);

                    String countryVal = data.get("17");

                    if(countryVal != null){
                        int spinnerPostion = dataAdapter.getPosition(countryVal);
                        ha_country_code.setSelection(spinnerPostion);
                    }

                    ha_country_code.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                            if (pos != 0) {
                                String selectedCountry = parent.getItemAtPosition(pos).toString();
                                selected_country = selectedCountry;
                                // Each chosen residence country starts a city request. Its answer
                                // arrives as code 28 and rebuilds the city controls.
                                BaytRequestManager.getCityForCountry(EditProfile.this, selected_country, true);
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                } else {
                    // No stored value is preselected in this branch. selected_nationality and
                    // selected_country keep their stored values until the user picks another
                    // country.
                    ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
                    list.add(0, Farsi.Convert(getString(R.string.select_country)));
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                            this, android.R.layout.simple_spinner_item, list);
                    dataAdapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    nationality.setAdapter(dataAdapter);

                    nationality.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                            if (pos != 0) {
                                String selectedCountry = parent.getItemAtPosition(pos).toString();
                                selected_nationality = selectedCountry;
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                    ha_country_code.setAdapter(dataAdapter);

                    ha_country_code.setOnItemSelectedListener(new OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int pos, long id) {
                            if (pos != 0) {
                                String selectedCountry = parent.getItemAtPosition(pos).toString();
                                selected_country = selectedCountry;
                                BaytRequestManager.getCityForCountry(EditProfile.this, selected_country, true);
                            }
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
            break;
            case 28: {
                try {
                    // A response without a "cities" array throws here. It is only logged, and the
                    // city controls stay as they were.
                    JSONObject obj = new JSONObject(json);
                    JSONArray json_arr = obj.getJSONArray("cities");
                    // An empty city list swaps the spinner for the free-text field, prefilled with
                    // the stored city. on=false lets validate skip the city check, and the city
                    // picked for an earlier country is dropped.
                    if(json_arr.length() == 0){
                        ha_city_code.setVisibility(View.GONE);
                        ha_city_text.setVisibility(View.VISIBLE);
                        ha_city_text.setText(cityVal);
                        on=false;
                        ha_selected_city = null;
                    } else {
                        // A non-empty list shows the spinner, hides the free-text field, and sets
                        // on so validate checks the city.
                        ha_city_code.setVisibility(View.VISIBLE);
                        ha_city_text.setVisibility(View.GONE);
                        on=true;
                        // The whole response is parsed into cities, which getISO later uses to
                        // turn the chosen city name into a code.
                        if (json != null && json != "") {
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(json);
                                cities = new Cities(jsonObj);
                            } catch (JSONException e) {
                            }
                        }
                        // The prompt goes first and the other-city entry last. For example, 3
                        // cities give 5 entries, and positions 0 and 4 are the added ones.
                        ArrayList<String> listCities = cities.GetCityList();
                        listCities.add(0, Farsi.Convert(getString(R.string.select_city)));
                        listCities.add(Farsi.Convert(getString(R.string.other_city_hint)));
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                this, android.R.layout.simple_spinner_item, listCities);
                        dataAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        dataAdapter.notifyDataSetChanged();
                        ha_city_code.setAdapter(dataAdapter);

                        // Preselects the stored city by exact name. If the new country's list
                        // lacks it, getPosition gives -1.
                        if (cityVal != null) {
                            int spinnerPostion = dataAdapter.getPosition(cityVal);
                            ha_city_code.setSelection(spinnerPostion);
                        }

                        ha_city_code.setOnItemSelectedListener(new OnItemSelectedListener(){
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // Every selection is stored, the prompt included. The free-text
                                // field appears only when the entry's text is exactly "Other", so
                                // R.string.other_city_hint must read that way for it to show.
                                ha_selected_city = parent.getItemAtPosition(position).toString();
                                if (ha_selected_city.equals("Other")) {
                                    ha_city_text.setVisibility(View.VISIBLE);
                                    ha_city_text.setText(cityVal);
                                }
                                else{
                                    ha_city_text.setVisibility(View.GONE);
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;

            case 107:
                // The screen closes whatever the response body says. onRequestFailure does
                // nothing, so a failed update leaves the screen open with no message.
                Log.d("mydebug", "Update response is: "+json);
                finish();
                break;
        }
    }

    /**
     * Network task failure listener
     */
    @Override
    public void onRequestFailure(int error_code, int request_code) {

    }

    /**
     * Validates all fields that are required
     */
    private boolean validate(){
        // Collects a message for each missing field and shows them all in one AlertBox. It returns
        // true only when count stays 0.
        boolean valid = false;
        List<String> msgs = new ArrayList<String>();
        msgs.clear();
        int count=0;

        if(selected_nationality==null || selected_nationality.equals("")){
            ++count; msgs.add("Select Nationality");
        }

        if(selected_gender.equals("") || selected_gender==null) {
            ++count; msgs.add("Select Gender");
        }

        // getText already turns a blank or whitespace-only field into "", so spaces alone count as
        // empty.
        if(getText(contact_title).equals("") || getText(contact_title).length()==0){
            ++count; msgs.add("EnterTitle");
        }

        if(selected_country==null || selected_country.equals("")) {
            ++count; msgs.add("Select Residence Country");
        }


        if(getText(email).equals("") || getText(email).length()==0) {
            ++count; msgs.add("Enter Email");
        }

        if(getText(mobile_phone_area_code).equals("") || getText(mobile_phone_area_code).length()==0) {
            ++count; msgs.add("Enter Area code");
        }

        if(getText(mobile_phone).equals("") || getText(mobile_phone).length()==0) {
            ++count; msgs.add("Enter Mobile number");
        }

        try {
            // The prompt is matched by the literal "Select City". Clearing on here means a second
            // submit no longer asks for a city, until a new city list sets it again. If the
            // spinner has no adapter, getSelectedItem gives null and the exception is only logged.
            if(ha_city_code.getSelectedItem().toString().equals("Select City") && on==true) {
                ++count; msgs.add("Select City");
                on=false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (count==0) { valid = true; } else {
            AlertBox ab = new AlertBox(this);
            ab.showAlertBox(msgs);
        }
        return valid;
    }

    /**
     * return string from an EditText widget after trimming and verifying if it is really a text (not a white space)
     */
    private String getText(EditText et){
        // Trims first. For example, "  Ali " gives "Ali" and "   " gives "".
        String tmp =  et.getText().toString().trim();
        if(tmp.length()>0){
            return tmp;
        } else {
            return "";
        }
    }

    /**
     * get list of country names
     */
    private void getCountries() {
        // Uses the country list already held in AppModel when it is present and non-empty.
        // Otherwise it asks the server, and the spinners are filled later, under code 27, in the
        // same way as here.
        if (AppModel.getAppModel().countries != null && AppModel.getAppModel().countries.GetCountryList().size() > 0) {
            ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
            list.add(0, Farsi.Convert(getString(R.string.select_country)));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            nationality.setAdapter(dataAdapter);

            String nationalityVal = data.get("13");

            if(nationalityVal != null){
                int spinnerPostion = dataAdapter.getPosition(nationalityVal);
                nationality.setSelection(spinnerPostion);
            }

            nationality.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    if (pos != 0) {
                        String selectedCountry = parent.getItemAtPosition(pos).toString();
                        selected_nationality = selectedCountry;

                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Sharing one adapter with nationality keeps both lists identical, with the prompt at
            // position 0.
            ha_country_code.setAdapter(dataAdapter);

            String countryVal = data.get("17");

            if(countryVal != null){
                int spinnerPostion = dataAdapter.getPosition(countryVal);
                ha_country_code.setSelection(spinnerPostion);
            }

            ha_country_code.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    if (pos != 0) {
                        String selectedCountry = parent.getItemAtPosition(pos).toString();
                        selected_country = selectedCountry;
                        // Each chosen country, including the preselected one once reported,
                        // requests its cities, answered as code 28.
                        BaytRequestManager.getCityForCountry(EditProfile.this, selected_country, true);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } else {
            // The true argument is passed through to BaytRequestManager. The answer comes back to
            // onRequestSuccess as code 27.
            BaytRequestManager.loadCountries(this, true);
        }
    }

    /**
     * get list of country names
     */
    private void getCountriesAR() {
        // Same as getCountries but with no preselection from the stored map. The stored
        // nationality and country stay in the selected_* fields until the user picks.
        if (AppModel.getAppModel().countries != null && AppModel.getAppModel().countries.GetCountryList().size() > 0) {
            ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
            list.add(0, Farsi.Convert(getString(R.string.select_country)));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            nationality.setAdapter(dataAdapter);
            nationality.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    if (pos != 0) {
                        String selectedCountry = parent.getItemAtPosition(pos).toString();
                        selected_nationality = selectedCountry;

                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            ha_country_code.setAdapter(dataAdapter);
            ha_country_code.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    if (pos != 0) {
                        String selectedCountry = parent.getItemAtPosition(pos).toString();
                        selected_country = selectedCountry;
                        BaytRequestManager.getCityForCountry(EditProfile.this, selected_country, true);
                    }
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } else {
            BaytRequestManager.loadCountries(this, true);
        }
    }

    /**
     * Validate and call update profile
     */
    private void updateProfile(){
        // Only a form that passes validate is sent. On failure the AlertBox has already listed
        // what is missing.
        if( validate() ){
            String country_city_code;
            // getISO returns null when no city was picked, or none since a country with no city
            // list, and then the country code is sent as "<country>,0,0". If GetISO returns "C"
            // for the country, the value is "C,0,0". An empty city name gives "", not null, so it
            // is sent as is.
            if(getISO(ha_selected_city, false)!=null){
                country_city_code = getISO(ha_selected_city, false);
            }else {
                country_city_code = getISO(selected_country, true) + ",0,0";
            }

            Map<String, String> postValues = new HashMap<String, String>();
            postValues.put("fname", getText(fname) );
            postValues.put("lname", getText(lname) );
                // Nationality is sent as the ISO code that AppModel's countries give for the
                // selected name.
                postValues.put("nationality", getISO(selected_nationality, true));
            // Built from the spinner texts as year-month-day. For example, year "1985", month "3"
            // and day "12" give "1985-3-12", and any unchanged prompt is sent as its text.
            postValues.put("birthdate", birth_year.getSelectedItem().toString() + "-" + birth_month.getSelectedItem().toString() + "-" + birth_day.getSelectedItem().toString());
            postValues.put("gender", selected_gender );
            postValues.put("contact_title", getText(contact_title) );
            postValues.put("ha_country_code", country_city_code);
            postValues.put("ha_city_text", getText(ha_city_text) );
            postValues.put("email", getText(email) );
            postValues.put("mob_phone_area_code", getText(mobile_phone_area_code) );
            postValues.put("mob_phone", getText(mobile_phone) );
            // Logs every posted key and value under the "mydebug" tag.
            for(Map.Entry<String, String> values : postValues.entrySet()){
                Log.d("mydebug", "Key: "+values.getKey() +" Value: "+values.getValue());
            }
            // Posts the map to "/emp/profile/update/" with request code 107, with this activity as
            // the listener, so the reply reaches onRequestSuccess and closes the screen.
            BaytServiceManager task = new BaytServiceManager();
            task.execute("/emp/profile/update/", 107, EditProfile.this, "POST", postValues);
        }
    }

    /**
     * Get ISO of the country or city
     */
    private String getISO(String cc, Boolean is_country){
        // null gives null and "" gives "". Any other name is looked up in AppModel's countries
        // when is_country is true, otherwise in cities, which must already have been set by a city
        // response.
        if (cc != null) {
            if (cc.length() > 0) {

                if (is_country)
                    return AppModel.getAppModel().countries.GetISO(cc);
                else
                    return cities.GetISO(cc);
            } else return "";
        } else {
            return null;
        }
    }

    /**
     * Maps an exact, case-sensitive English month name to its number as text, for example "March"
     * to "3". Any other text, such as "march", gives null, which leaves the month spinner
     * unselected in onCreate.
     */
    public String getMonthValue(String month){
        String val = null;
        if(month.equals("January")){
            val = "1";
        } else if(month.equals("February")){
            val = "2";
        } else if(month.equals("March")){
            val = "3";
        } else if(month.equals("April")){
            val = "4";
        } else if(month.equals("May")){
            val = "5";
        } else if(month.equals("June")){
            val = "6";
        } else if(month.equals("July")){
            val = "7";
        } else if(month.equals("August")){
            val = "8";
        } else if(month.equals("September")){
            val = "9";
        } else if(month.equals("October")){
            val = "10";
        } else if(month.equals("November")){
            val = "11";
        } else if(month.equals("December")){
            val = "12";
        }

        return val;
    }
}
