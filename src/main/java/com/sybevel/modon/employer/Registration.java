/*
 * Android activity for the employer sign-up form: it fills its spinners from server replies,
 * collects the choices, validates the form and posts it. Three kinds of reply reach
 * onRequestSuccess by request code: 27 fills the two country spinners, 28 fills a city spinner,
 * and 111 fills the company lists. Picking a country sets called_from and asks for that country's
 * cities, so a code-28 reply goes to the spinner whose country was picked last. Spinner choices
 * land in the val_ fields and the selected-name fields, which submitEmployerRegistrationForm turns
 * into a POST with request code 100. On success the login is saved and EmpHome is opened.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.employer.model.CompanySize;
import com.sybevel.modon.employer.model.CompanyType;
import com.sybevel.modon.employer.model.HiringAt;
import com.sybevel.modon.employer.model.Industry;
import com.sybevel.modon.employer.model.PlantoHire;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Cities;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends Activity implements IHttpRequester,
		OnClickListener, OnItemSelectedListener {

	/**
	 * Each text field is read through getText, so both validation and the POST see trimmed values.
	 */
	EditText username;
	EditText password;
	EditText confirm_password;
	EditText group_name;
	EditText first_name;
	EditText last_name;
	EditText contact_title;
	EditText ha_city_other;
	EditText phone_number_area_code;
	EditText phone_number;
	EditText phone_number_extension;
	EditText fax_number_area_code;
	EditText fax_number;
	EditText fax_number_extension;
	EditText admin_email;
	EditText admin_email_confirm;

	Spinner company_type;
	Spinner corp_type;
	Spinner corp_size;
	Spinner wa_country;
	Spinner wa_city;
	Spinner ha_country;
	Spinner ha_city;
	Spinner ci_interest;
	Spinner init_purchase_date_range;
	Button btnSubmit;
	ImageView reg_btnCancel;

	/**
	 * Numeric ids parsed from the selected row's tag in onItemSelected; each stays 0 until its
	 * spinner reports a selection.
	 */
	private int val_company_type;
	private int val_corp_type;
	private int val_corp_size;
	private int val_ci_interest;
	private int val_init_purchase_date_range;
	// id of the country spinner that last requested a city list
	private int called_from = 0;
	/**
	 * Display names picked in the location spinners, turned into codes by getISO at submit time;
	 * an empty name is posted as an empty string.
	 */
	protected String wa_selected_country = "";
	protected String wa_selected_city = "";
	protected String ha_selected_country = "";
	protected String ha_selected_city = "";
	/**
	 * cities holds the city list from the latest code-28 response, and wa_cities and ha_cities the
	 * lists shown in the wa and ha city spinners. getISO resolves each city name against its own
	 * spinner's list.
	 */
	private Cities cities, wa_cities, ha_cities;
	/**
	 * Holders created in fill_all_dropdowns; fill_dropdowns calls them to parse lists and build
	 * their inner-class adapters, so they must exist before the code-111 reply arrives.
	 */
	private CompanyType cType;
	private CompanySize cSize;
	private Industry cIndustry;
	private PlantoHire cPH;
	private HiringAt cHA;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout depends on preferredLanguage: "en" gets the English layout and any other
		// value gets the Arabic one.
		if (AppModel.getAppModel().preferredLanguage.equals("en")) {
			setContentView(R.layout.employer_registration);
		} else {
			setContentView(R.layout.ar_employer_reg);
		}

		this.username = (EditText) findViewById(R.id.username);
		this.password = (EditText) findViewById(R.id.password);
		this.confirm_password = (EditText) findViewById(R.id.confirm_password);
		this.group_name = (EditText) findViewById(R.id.group_name);
		this.first_name = (EditText) findViewById(R.id.first_name);
		this.last_name = (EditText) findViewById(R.id.last_name);
		this.contact_title = (EditText) findViewById(R.id.contact_title);

		this.ha_city_other = (EditText) findViewById(R.id.ha_city_other);

		this.phone_number_area_code = (EditText) findViewById(R.id.phone_number_area_code);
		this.phone_number = (EditText) findViewById(R.id.phone_number);
		this.phone_number_extension = (EditText) findViewById(R.id.phone_number_extension);

		this.fax_number_area_code = (EditText) findViewById(R.id.fax_number_area_code);
		this.fax_number = (EditText) findViewById(R.id.fax_number);
		this.fax_number_extension = (EditText) findViewById(R.id.fax_number_extension);

		this.admin_email = (EditText) findViewById(R.id.admin_email);
		this.admin_email_confirm = (EditText) findViewById(R.id.admin_email_confirm);

		this.company_type = (Spinner) findViewById(R.id.company_type);
		this.corp_type = (Spinner) findViewById(R.id.corp_type);
		this.corp_size = (Spinner) findViewById(R.id.corp_size);
		this.wa_country = (Spinner) findViewById(R.id.wa_country);
		this.wa_city = (Spinner) findViewById(R.id.wa_city);
		this.ha_country = (Spinner) findViewById(R.id.ha_country);
		this.ha_city = (Spinner) findViewById(R.id.ha_city);
		this.ci_interest = (Spinner) findViewById(R.id.ci_interest);
		this.init_purchase_date_range = (Spinner) findViewById(R.id.init_purchase_date_range);
		this.btnSubmit = (Button) findViewById(R.id.btnSubmit);
		this.btnSubmit.setOnClickListener(this);

		this.reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) { 
				onBackPressed();
			}
		});

		// Password fields in the Arabic layout are aligned to the right.
		if (AppModel.getAppModel().preferredLanguage.equals("ar")) {
			confirm_password.setGravity(Gravity.RIGHT);
			password.setGravity(Gravity.RIGHT);
		}
		// The view lookups must come first, because these calls set adapters and listeners on the
		// spinners found above.
		this.get_wa_country_city();
		this.get_ha_country_city();
		this.fill_all_dropdowns();

	}

	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		switch (request_code) {
		// Registration reply: the username and password are read again from the fields and saved
		// in the obscured SESSION_STATE preferences before the employer home screen opens.
		case 100:
			Log.d("key: ", "REG NEW EMPLOYER Successfully " + jsonRep);
			// saving login info
			SharedPreferences.Editor editor = new ObscuredSharedPreferences(this, getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).edit();
			editor.putString("username", this.getText(username));
			editor.putString("password", this.getText(password));
			editor.commit();
			Home.setEmployeeType(true);
			Home.setUserLoggedIn(true);
			startActivity(new Intent(this, EmpHome.class));
			// finish removes the form from the back stack, so Back from EmpHome does not return
			// here.
			finish();
			break;

		// Code 28 is the city-list reply to getCityForCountry. A reply that cannot be read gives an
		// empty city list.
		case 28:
			this.cities = new Cities(new JSONObject());
			try {
				if (jsonRep != null && jsonRep != "") {
					JSONObject jsonObj = new JSONObject(jsonRep);
					this.cities = new Cities(jsonObj);
				}

			} catch (JSONException e) {
			}
			// The city list gets the select-city prompt at index 0 and the other-city hint at the
			// end, so a country with three cities gives a five-entry spinner.
			ArrayList<String> listCities = this.cities.GetCityList();
			listCities.add(0,
					Farsi.Convert(getString(R.string.select_city)));
			listCities.add(Farsi.Convert(getString(R.string.other_city_hint)));
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, listCities);
			dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dataAdapter2.notifyDataSetChanged();

			// called_from was set by the country listener that sent the request, so only the
			// matching city spinner and its Cities list are replaced.
			if (called_from == R.id.ha_country) {
				this.ha_cities = this.cities;
				ha_city.setAdapter(dataAdapter2);
				this.ha_city.setOnItemSelectedListener(this);
			}

			if (called_from == R.id.wa_country) {
				this.wa_cities = this.cities;
				wa_city.setAdapter(dataAdapter2);
				this.wa_city.setOnItemSelectedListener(this);
			}

			break;
		// Fills both country spinners from the AppModel country list, the same way
		// get_wa_country_city and get_ha_country_city do when that list is already loaded.
		case 27:
			ArrayList<String> list = AppModel.getAppModel().countries
					.GetCountryList();
			list.add(0,
					Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			this.wa_country.setAdapter(dataAdapter);
			this.wa_country
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							called_from = wa_country.getId();
							// Position 0 is the select-country prompt, so picking it requests no
							// cities.
							if (pos != 0) {
								String selectedCountry = parent
										.getItemAtPosition(pos).toString();
								wa_selected_country = selectedCountry;
								BaytRequestManager.getCityForCountry(
										Registration.this, selectedCountry,
										true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			ArrayList<String> list2 = AppModel.getAppModel().countries
					.GetCountryList();
			list2.add(0,
					Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			this.ha_country.setAdapter(dataAdapter3);
			this.ha_country
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							called_from = ha_country.getId();
							if (pos != 0) {
								String selectedCountry = parent
										.getItemAtPosition(pos).toString();
								ha_selected_country = selectedCountry;
								BaytRequestManager.getCityForCountry(
										Registration.this, selectedCountry,
										true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			break;
		// A reply without one of the expected keys throws JSONException inside fill_dropdowns; the
		// exception is printed and the lists after the failing key are left unfilled.
		case 111:
			try {
				if (jsonRep != null && jsonRep != "") {
					this.fill_dropdowns(jsonRep);
				}

			} catch (JSONException e) {
				System.out.print(e.getMessage());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the dynamicList object and fills five spinners: company_type, company_size to
	 * corp_size, company_industry to corp_type, plan_to_hire to ci_interest and start_hiring_at to
	 * init_purchase_date_range.
	 */
	private void fill_dropdowns(String jsonRep) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonRep);

		JSONArray json_company_type = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("company_type");
		// An empty array leaves the spinner's adapter as it was, but the listener below is still
		// attached.
		if (json_company_type.length() > 0) {
			List<CompanyType> data = this.cType.getCompanyType(json_company_type);
			this.company_type.setAdapter(cType.new CompanyTypeAdapter(data, this));
		}
		this.company_type.setOnItemSelectedListener(this);

		JSONArray json_company_size = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("company_size");
		if (json_company_size.length() > 0) {
			List<CompanySize> data = this.cSize.getCompanySizes(json_company_size);
			this.corp_size.setAdapter(cSize.new CompanySizeAdapter(data, this));
		}
		this.corp_size.setOnItemSelectedListener(this);

		JSONArray json_company_industry = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("company_industry");
		if (json_company_industry.length() > 0) {
			List<Industry> data = this.cIndustry
					.getCompanyIndustry(json_company_industry);
			this.corp_type.setAdapter(cIndustry.new CompanyIndustryAdapter(
					data, this));
		}
		this.corp_type.setOnItemSelectedListener(this);

		JSONArray json_plan_to_hire = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("plan_to_hire");
		if (json_plan_to_hire.length() > 0) {
			List<PlantoHire> ctypeList = this.cPH.getPlanToHire(json_plan_to_hire);
			this.ci_interest.setAdapter(cPH.new PlanToHireAdapter(ctypeList,
					this));
		}
		this.ci_interest.setOnItemSelectedListener(this);

		JSONArray json_start_hiring_at = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("start_hiring_at");
		if (json_start_hiring_at.length() > 0) {
			List<HiringAt> ctypeList = this.cHA.getHiringAt(json_start_hiring_at);
			this.init_purchase_date_range.setAdapter(cHA.new HiringAtAdapter(
					ctypeList, this));
		}
		this.init_purchase_date_range.setOnItemSelectedListener(this);

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			submitEmployerRegistrationForm();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the POST body from every field and selection, logs it, and sends it only if validate
	 * passes, using request code 100 so the reply reaches the success branch of onRequestSuccess.
	 */
	private void submitEmployerRegistrationForm() {
		Map<String, String> postValues = new HashMap<String, String>();

		postValues.put("username", this.getText(username));
		postValues.put("password", this.getText(password));
		postValues.put("password_confirm", this.getText(confirm_password));
		postValues.put("company_type", Integer.toString(val_company_type));
		postValues.put("group_name", this.getText(group_name));
		postValues.put("corp_type", Integer.toString(val_corp_type));
		postValues.put("corp_size", Integer.toString(val_corp_size));
		// Country codes come from the shared country list. Each city is resolved in the list of
		// the spinner it was picked in, so wa and ha cities from different countries do not mix.
		postValues.put("wa_country_code", this.getISO(wa_selected_country, true, null));
		postValues.put("city_input", this.getISO(wa_selected_city, false, wa_cities));
		postValues.put("first_names", this.getText(first_name));
		postValues.put("last_name", this.getText(last_name));
		postValues.put("contact_title", this.getText(contact_title));
		postValues.put("ha_country_code", this.getISO(ha_selected_country, true, null));
		postValues.put("ha_city_input", this.getISO(ha_selected_city, false, ha_cities));
		postValues.put("ha_city_input_text", this.getText(ha_city_other));
		postValues.put("ph_no_area_code", this.getText(phone_number_area_code));
		postValues.put("ph_no", this.getText(phone_number));
		postValues.put("ph_no_ext", this.getText(phone_number_extension));
		postValues.put("fax_no_area_code", this.getText(fax_number_area_code));
		postValues.put("fax_no", this.getText(fax_number));
		postValues.put("fax_no_ext", this.getText(fax_number_extension));
		postValues.put("admin_email", this.getText(admin_email));
		postValues.put("othermail_confirmation",
				this.getText(admin_email_confirm));
		postValues.put("ci_interest", Integer.toString(val_ci_interest));
		postValues.put("init_purchase_date_range",
				Integer.toString(val_init_purchase_date_range));
		// These three keys are always sent, two of them as empty strings, with the registration id
		// taken from BaytConstants.
		postValues.put("device_token", "");
		postValues.put("android_registration_id", BaytConstants.reg_id);
		postValues.put("blackberry_address", "");

		for (Entry<String, String> values : postValues.entrySet()) {
			// passwords are masked in the log
			String value = values.getKey().startsWith("password") ? "***"
					: values.getValue();
			Log.d("mydebug", "Key: " + values.getKey() + " Value: "
					+ value);
		}

		// validate marks every failing field before returning, so the user sees all errors at once
		// and nothing is sent.
		if (validate()) {
			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "Registration in process...";
			task.execute("/emp/registration/",
					100, this, "POST",
					postValues);
		}

	}

	/**
	 * Returns the field's text with surrounding whitespace trimmed; a blank or all-space field
	 * gives an empty string.
	 */
	private String getText(EditText et) {
		String tmp = et.getText().toString().trim();
		if ((tmp.length()) <= 0) {
			tmp = "";
		}
		return tmp;
	}

	/**
	 * Country names are looked up in the shared AppModel country list. City names are looked up in
	 * city_list, the cities of the spinner they were picked in.
	 */
	private String getISO(String cc, Boolean is_country, Cities city_list) {
		// An empty name returns an empty string without any lookup, so city_list is only touched
		// when a city name was chosen.
		return cc.length() > 0 ? (is_country ? AppModel.getAppModel().countries
				.GetISO(cc) : city_list.GetISO(cc)) : "";
	}

	/**
	 * When the shared country list is already loaded it is shown at once with a select-country
	 * prompt at index 0; otherwise countries are requested, and the code-27 reply fills the
	 * spinner.
	 */
	private void get_wa_country_city() {
		if (AppModel.getAppModel().countries != null
				&& AppModel.getAppModel().countries.GetCountryList().size() > 0) {
			ArrayList<String> list = AppModel.getAppModel().countries
					.GetCountryList();
			list.add(0,
					Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			this.wa_country.setAdapter(dataAdapter);
			this.wa_country
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							called_from = wa_country.getId();
							if (pos != 0) {
								String selectedCountry = parent
										.getItemAtPosition(pos).toString();
								wa_selected_country = selectedCountry;
								BaytRequestManager.getCityForCountry(
										Registration.this, selectedCountry,
										true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		} else {
			BaytRequestManager.loadCountries(this, true);
		}
	}

	/**
	 * Mirrors get_wa_country_city for the ha spinners, writing ha_selected_country instead. When
	 * the country list is empty each of the two methods asks for it.
	 */
	private void get_ha_country_city() {
		if (AppModel.getAppModel().countries != null
				&& AppModel.getAppModel().countries.GetCountryList().size() > 0) {
			ArrayList<String> list = AppModel.getAppModel().countries
					.GetCountryList();
			list.add(0,
					Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			this.ha_country.setAdapter(dataAdapter);
			this.ha_country
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							called_from = ha_country.getId();
							if (pos != 0) {
								String selectedCountry = parent
										.getItemAtPosition(pos).toString();
								ha_selected_country = selectedCountry;
								BaytRequestManager.getCityForCountry(
										Registration.this, selectedCountry,
										true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
		} else {
			BaytRequestManager.loadCountries(this, true);
		}
	}

	/**
	 * The five holders are created before the request is sent, because fill_dropdowns uses them
	 * when the code-111 reply comes back.
	 */
	private void fill_all_dropdowns() {
		this.cType = new CompanyType();
		this.cSize = new CompanySize();
		this.cIndustry = new Industry();
		this.cPH = new PlantoHire();
		this.cHA = new HiringAt();
		BaytServiceManager task = new BaytServiceManager();
		// The query names more lists than fill_dropdowns reads; only company_type, company_size,
		// company_industry, plan_to_hire and start_hiring_at are used.
		task.execute("/dynamic_list/"
				+ "?items_list=company_type,company_size,"
				+ "company_industry,plan_to_hire,start_hiring_at,job_role,employment_status,"
				+ "employment_type,salary_range,job_manages_others,career_level,gender,degree,response_body",
				111, this, "GET", null);
	}

	/**
	 * Validate the form before posting
	 */
	private boolean validate() {
		// Counts failures instead of returning early, so every check runs and sets its own error
		// or toast.
		boolean respStatus = true;
		int error = 0;
		if (this.getText(username).length() == 0) {
			this.username.setError("Required");
			error++;
		} else if (!this.getText(username).matches("^[a-z0-9_]{5,100}$")) {
			Toast	
					.makeText(
							getApplicationContext(),
							"The user name you have provided must contain characters that are numbers and letters only (with no spaces). Please modify your user name and check again.",
							Toast.LENGTH_LONG).show();
			error++;

		}
		if (this.getText(password).length() == 0) {
			this.password.setError("Required");
			error++;
		}
		if (this.getText(confirm_password).length() == 0) {
			this.confirm_password.setError("Required");
			error++;
		}
		if (this.getText(first_name).length() == 0) {
			this.first_name.setError("Required");
			error++;
		}
		if (this.getText(last_name).length() == 0) {
			this.last_name.setError("Required");
			error++;
		}

		// Runs even when both passwords are empty, because two empty strings are equal and pass
		// this check.
		if (!this.getText(password).equals(this.getText(confirm_password))) {
			this.password
					.setError("Password and Confirm Password should match");
			this.confirm_password
					.setError("Password and Confirm Password should match");
			error++;
		}

		if (!this.getText(admin_email).equals(this.getText(admin_email_confirm))) {
			this.admin_email.setError("Admin Email should match");
			this.admin_email_confirm.setError("Admin Email should match");
			error++;
		}
		// The pattern also accepts an empty string, so empty names are caught only by the Required
		// checks above; names with spaces or accented letters fail here.
		if (!this.getText(first_name).matches("[a-zA-Z]*")) {
			this.first_name.setError("First name allows character only");
			error++;
		}
		if (!this.getText(last_name).matches("[a-zA-Z]*")) {
			this.last_name.setError("Last name allows character only");
			error++;
		}
		// The short-circuit order keeps getSelectedItem from being called on a spinner with no
		// adapter or no rows.
		if (wa_country == null || wa_country.getAdapter() == null
				|| wa_country.getAdapter().getCount() == 0
				|| wa_country.getSelectedItem().toString().equals("Select Country")) {
			Toast.makeText(getApplicationContext(), "wa country Required",
					Toast.LENGTH_SHORT).show();
			error++;
		}

		if (wa_city == null || wa_city.getAdapter() == null
				|| wa_city.getAdapter().getCount() == 0
				|| wa_city.getSelectedItem().toString().equals("Select City")) {
			Toast.makeText(getApplicationContext(), "wa City Required",
					Toast.LENGTH_SHORT).show();
			error++;
		}

		if (ha_country == null || ha_country.getAdapter() == null
				|| ha_country.getAdapter().getCount() == 0
				|| ha_country.getSelectedItem().toString().equals("Select Country")) {
			Toast.makeText(getApplicationContext(), "ha Country Required",
					Toast.LENGTH_SHORT).show();
			error++;
		}

		if (ha_city == null || ha_city.getAdapter() == null
				|| ha_city.getAdapter().getCount() == 0
				|| ha_city.getSelectedItem().toString().equals("Select City")) {
			Toast.makeText(getApplicationContext(), "ha city Required",
					Toast.LENGTH_SHORT).show();
			error++;
		}
		// The form is valid only when no check added to the error count.
		if (error != 0)
			respStatus = false;
		return respStatus;
	}

	/**
	 * Handles the company-list and city spinners; the country spinners have their own anonymous
	 * listeners. For the id spinners the selected row's tag must be a numeric string, or parseInt
	 * throws NumberFormatException.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View element,
			int position, long id) {
		Log.d("mydebug", "Spinner Value is: " + element.getTag());
		switch (spinner.getId()) {
		case R.id.company_type:
			this.val_company_type = Integer.parseInt((String) element.getTag());
			break;
		case R.id.corp_type:
			this.val_corp_type = Integer.parseInt((String) element.getTag());
			break;
		case R.id.corp_size:
			this.val_corp_size = Integer.parseInt((String) element.getTag());
			break;
		// City spinners keep the display name; getISO turns it into a code at submit time.
		case R.id.wa_city:
			this.wa_selected_city = spinner.getItemAtPosition(position)
					.toString();
			break;
		case R.id.ha_city:
			this.ha_selected_city = spinner.getItemAtPosition(position)
					.toString();
			// Choosing a city named "other", in any letter case, shows the free-text field whose
			// value is sent as ha_city_input_text.
			if (this.ha_selected_city.toLowerCase().equals("other")) {
				this.ha_city_other.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.ci_interest:
			this.val_ci_interest = Integer.parseInt((String) element.getTag());
			break;
		case R.id.init_purchase_date_range:
			this.val_init_purchase_date_range = Integer.parseInt((String) element.getTag());
			break;
		default:
			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Shows a toast, sets the same Home flags as the code-100 branch and opens Home instead of
	 * EmpHome.
	 */
	private void registrationSuccessfull() {
		Toast.makeText(getApplicationContext(), "registrationSuccessfull",
				Toast.LENGTH_LONG).show();
		Home.setEmployeeType(true);
		Home.setUserLoggedIn(true);
		startActivity(new Intent(this, Home.class));
		finish();

	}

	/**
	 * Shows the server's message, rendered as HTML, in a non-focusable popup with a close button
	 * that dismisses it.
	 */
	public void registrationError(String responseString) {
		Log.d("mydebug", "Respne is: " + responseString);
		LayoutInflater inflater = LayoutInflater
				.from(this.getApplicationContext());
		View popupView = inflater.inflate(R.layout.message_dialog, null);
		final PopupWindow msgwindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

		popupView.findViewById(R.id.msg_diag_close).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						msgwindow.dismiss();
					}
				});
		TextView tvMessage = (TextView) popupView
				.findViewById(R.id.msg_diag_text);
		tvMessage.setText("");
		tvMessage.setText(Html.fromHtml(responseString));

		// An empty message shows no popup, though the popup is still built.
		if (!responseString.equals(""))
			msgwindow.showAtLocation((View) findViewById(R.id.reg_user_main),
					Gravity.CENTER, 0, 0);
	}

}
