/*
 * Screen for signing up a new user, either by filling in the form by hand or by pre-filling it
 * from a Facebook profile. onCreate loads the layout and asks for nationalities, and for countries
 * if none are cached; every network reply comes back through onRequestSuccess, which uses the
 * request code to pick a handler. Picking a country requests its cities, and the city reply fills
 * the city spinner. Submit runs validate_form, collects the form values and hands them to
 * RegisterUser. The registration reply (code 26) saves the login data and returns to Home. The
 * isRegisteringWithFacebook flag decides which login data is saved and whether a Facebook user id
 * is posted.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Cities;
import com.sybevel.modon.model.Nationalities;
import com.sybevel.modon.model.SocialMediaUser;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.services.FacebookServices;
import com.sybevel.modon.util.CustomDatePickerControl;
import com.sybevel.modon.util.Farsi;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNewUser extends Activity implements IHttpRequester, View.OnClickListener, SocialMedia.SocialMediaEventListener{

	private Button btnSubmit;
	private ImageView btnCancel;
	
	//datepicker control
	private CustomDatePickerControl dpControl;
	/**
	 * Birth date parts, set by the date picker's OK button or by PopulateUIWithFacebookData; they
	 * stay 0 until one of those runs.
	 */
	int birthdate_day;
	int birthdate_month;
	int birthdate_year;
	
	private String SelectedCity;
	private String SelectedCountry;
	
	/**
	 * Filled only when a city reply (code 28) or nationality reply (code 29) arrives;
	 * validate_form, Submit and the Facebook pre-fill use them to map spinner text back to ISO
	 * codes.
	 */
	private Cities cities;
	private Nationalities nationalities;
	//========== facebook
	private ImageButton btnFacebookReg;
	ProgressDialog progLoadFb;
	//FB=======
	private Typeface tf;
	
	/**
	 * Set just before the Facebook authorize flow starts and cleared on its error or cancel; it
	 * changes what case 26 stores and whether RegisterUser sends facebook_user_id.
	 */
	private boolean isRegisteringWithFacebook;
	
	@Override
	protected void onResume() {
		// The stored language is applied again on every resume, so a language changed on another
		// screen takes effect here on return.
		super.onResume();
		updateLangLocale();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
	}
	
	private void updateLangLocale(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); 
		// Falls back to "en" when no language has been stored, and writes the choice into the
		// shared AppModel so that other code can read it.
		AppModel.getAppModel().preferredLanguage = settings.getString("preferredLanguage", "en");
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Updating the base context's resources makes later getString calls and layout inflation
        // use the chosen locale.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale must be applied before setContentView, so that the inflated layout and every
		// getString call resolve in the stored language; the English or Arabic layout is then
		// picked from the model.
		updateLangLocale();

		if(AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.reg_new_user);
		else
			setContentView(R.layout.ar_reg_new_user);
		tf = Farsi.GetFarsiFont(this);
		
		btnSubmit  = (Button)findViewById(R.id.reg_btnSubmit);
		btnCancel  = (ImageView)findViewById(R.id.reg_btnCancel);
		

		//facebook registration
		btnFacebookReg = (ImageButton) findViewById(R.id.btnFacebookRegister);
		//end
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnFacebookReg.setOnClickListener(this);
		// The date label and its button both open the date picker; onClick treats the two ids the
		// same way.
		findViewById(R.id.cv_end_date_button).setOnClickListener(this); // End Date Button~

		findViewById(R.id.cv_end_date).setOnClickListener(this);
		// Moving focus down from the family-name field lands on the country spinner, which can
		// take focus because it is made focusable below.
		findViewById(R.id.reg_family_name).setNextFocusDownId(R.id.reg_country);
		
		dpControl = new CustomDatePickerControl(this, this);
		
		// The nationality list is always fetched when the screen opens; its reply arrives as
		// request code 29 and fills reg_nationality.
		BaytServiceManager task = new BaytServiceManager();
		task.execute("/list/nationalities/", 29, this, "GET", null);

        

		// Countries already cached in AppModel are shown at once; otherwise loadCountries is
		// called, and case 27 of onRequestSuccess builds the same spinner when the reply arrives.
		if(AppModel.getAppModel().countries != null &&  AppModel.getAppModel().countries.GetCountryList().size() > 0){
			ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
			// Position 0 holds the "select country" prompt, so a country's index in the model's
			// list is its spinner position minus one; the Facebook pre-fill relies on this offset.
			list.add(0, Farsi.Convert(getString(R.string.select_country)));

			Spinner spinnerCountry = (Spinner) findViewById(R.id.reg_country);
			spinnerCountry.setFocusable(true);
			spinnerCountry.setFocusableInTouchMode(true);
			// When the spinner gains or loses focus the soft keyboard is toggled, so it does not
			// stay open over the spinner after the text fields.
			spinnerCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager mmi = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if(mmi != null)
						mmi.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
					Log.d("Register","Register"+mmi);
					
				}
			});
			
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spinnerCountry.setAdapter(dataAdapter);
			spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {

					// Position 0 is the prompt; the spinner also reports it when the adapter is
					// first attached, so no city request is sent until a real country is chosen.
					if(pos !=0 ){ 
						String selectedCountry = parent.getItemAtPosition(pos).toString();
						SelectedCountry = selectedCountry;
						BaytRequestManager.getCityForCountry(RegisterNewUser.this, selectedCountry, true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
		else BaytRequestManager.loadCountries(RegisterNewUser.this, true);
		
		
	}

	/**
	 * Routes each server reply by the request code it was sent with: 26 handles the registration
	 * reply, 27 builds the country spinner, 28 builds the city spinner and 29 builds the
	 * nationality spinner.
	 */
	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		switch(request_code)
		{
		case 26:
			EasyTracker.getTracker().trackEvent("Activity", "User Registered", "", 0L);
			Home.setUserLoggedIn(true);
			
			// saving login info
			SharedPreferences appSession = new ObscuredSharedPreferences(this, this.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
			// Login data goes into a private "SESSION_STATE" file wrapped by
			// ObscuredSharedPreferences. It holds either the Facebook token and expiry or the
			// typed email and password, depending on how the user signed up.
			SharedPreferences.Editor editor = appSession.edit();
			if(isRegisteringWithFacebook)
			{
				editor.putString("FBAccessTokenKey", AppModel.getAppModel().facebook.getAccessToken().toString());
				editor.putLong("FBExpirationDateKey", AppModel.getAppModel().facebook.getAccessExpires());
			}
			else
			{
				editor.putString("username", ((EditText)findViewById(R.id.reg_email)).getText().toString());
				editor.putString("password", ((EditText)findViewById(R.id.reg_password)).getText().toString());
			}
			editor.commit();
			
			// Any data cached for a previous user is dropped before Home is opened, so the new
			// account starts empty.
			AppModel.getAppModel().clearUserData();
			AppModel.getAppModel().deleteCacheFiles(this);
			Intent i = new Intent(this, Home.class);
			// CLEAR_TOP reuses an existing Home in the back stack and closes the screens above it,
			// this one included.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		// Repeats the country spinner setup from onCreate for the case where the countries had to
		// be downloaded first.
		case 27:
			ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
			list.add(0, Farsi.Convert(getString(R.string.select_country)));

			Spinner spinnerCountry = (Spinner) findViewById(R.id.reg_country);
			spinnerCountry.setFocusable(true);
			spinnerCountry.setFocusableInTouchMode(true);
			spinnerCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				
					InputMethodManager mmi = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if(mmi != null)
						mmi.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
					Log.d("Register","Register"+mmi);
				}
			});
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);

			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spinnerCountry.setAdapter(dataAdapter);
			spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {

					if(pos !=0 ){
						String selectedCountry = parent.getItemAtPosition(pos).toString();
						SelectedCountry = selectedCountry;
						BaytRequestManager.getCityForCountry(RegisterNewUser.this, selectedCountry, true);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;

		case 28:
			// Choosing "Other" earlier hides the city spinner; a new city list makes it visible
			// again.
			if(findViewById(R.id.reg_city) !=null && findViewById(R.id.reg_city).getVisibility()== View.GONE){
				findViewById(R.id.reg_city).setVisibility(View.VISIBLE);
			}

			// Starts from an empty Cities object, so an empty or unparsable reply still gives a
			// spinner that holds only the prompt and the "other" entry.
			cities = new Cities(new JSONObject());
			try {
				if(jsonRep!=null && jsonRep!=""){
					JSONObject jsonObj = new JSONObject(jsonRep);
					cities = new Cities(jsonObj);
				}
			} catch (JSONException e1) {}

			ArrayList<String> listCities = cities.GetCityList();
			listCities.add(0, Farsi.Convert(getString(R.string.select_city)));
			// Lists are built as prompt, cities, "other". For example, a reply with two cities
			// gives four entries, with "other" at position 3.
			listCities.add(Farsi.Convert(getString(R.string.other_city_hint)));

			Spinner spinnerCities = (Spinner) findViewById(R.id.reg_city);
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCities);
			// Drop down layout style - list view with radio button
			dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// attaching data adapter to spinner
			
			spinnerCities.setAdapter(dataAdapter2);
			spinnerCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos,
						long id) {
					if(pos !=0 ){
						String selectedCity = parent.getItemAtPosition(pos).toString();
						// The choice is compared with the same Farsi.Convert text that was
						// appended to the list, so "other" is detected in either language.
						SelectedCity = selectedCity;

						//if other is selected
						if(selectedCity.equalsIgnoreCase(Farsi.Convert(getString(R.string.other_city_hint))))
						{
							// Choosing "other" swaps the spinner for the free-text reg_city_other
							// field. validate_form then skips the city-code check, because that
							// check runs only while the spinner is visible.
							findViewById(R.id.reg_city_other).setVisibility(View.VISIBLE);
							findViewById(R.id.reg_city_other).setFocusableInTouchMode(true);
							findViewById(R.id.reg_city_other).setFocusable(true);
							
							findViewById(R.id.reg_city_other).setOnFocusChangeListener(new View.OnFocusChangeListener() {
								
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									// The keyboard is hidden only when the free-text field loses
									// focus.
									if(!hasFocus)
									{
										InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(findViewById(R.id.reg_city_other).getWindowToken(), 0);
									}
									
								}
							});
							findViewById(R.id.reg_city).setVisibility(View.GONE);
						}
						else{
							// Picking a listed city hides the free-text field again, but text
							// already typed there stays and is still read by validate_form and
							// Submit.
							findViewById(R.id.reg_city_other).setVisibility(View.GONE);
							findViewById(R.id.reg_city).setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;

		//nationalities
		case 29:
			// Same pattern as the city reply: it starts empty, is replaced only by parsed JSON,
			// and the prompt is inserted at position 0.
			nationalities = new Nationalities(new JSONObject());
			try {
				if(jsonRep!=null && jsonRep!=""){
					JSONObject jsonObj = new JSONObject(jsonRep);
					nationalities = new Nationalities(jsonObj);
				}
			} catch (JSONException e1) {}

			ArrayList<String> listNat = nationalities.GetNationalityList();
			listNat.add(0, Farsi.Convert(getString(R.string.nationality)));
			Spinner spinnerNat = (Spinner) findViewById(R.id.reg_nationality);
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listNat);
			// Drop down layout style - list view with radio button
			dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// attaching data adapter to spinner
			
			spinnerNat.setAdapter(dataAdapter3);
			
			break;
			
		}
		
		
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		
	}

	@Override
	public void onClick(View v) {
		 // All click handling for this screen: submit, cancel, Facebook sign-up, opening the date
		 // picker and confirming a date all arrive here.
		 if (v.getId() == R.id.reg_btnSubmit) {
				Submit();
	        }else if (v.getId() == R.id.reg_btnCancel) {
	        	finish();
	        }
	        
	        else if (v.getId() == R.id.btnFacebookRegister) { // #FB
	        	
				// The Facebook button and its "or" image are hidden and a label is shown, so the
				// Facebook flow cannot be started twice.
				findViewById(R.id.imgOR).setVisibility(View.GONE);
				findViewById(R.id.btnFacebookRegister).setVisibility(View.GONE);
				((TextView)findViewById(R.id.txtFacebookFlag)).setText("Registering With Facebook");
				isRegisteringWithFacebook = true;
				RegisterUserWithFacebook();
	        } else if(v.getId() == R.id.cv_end_date_button || v.getId() == R.id.cv_end_date){

	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        	// The keyboard is closed through the root view's window token before the picker
	        	// opens, so it does not cover the picker.
	        	imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getRootView().getWindowToken(), 0);
	   
	            dpControl.Show(R.id.reg_user_main, findViewById(R.id.cv_end_date));
	        }
		    else if(v.getId() == R.id.datepicker_control_ok){
		    	// The OK id comes from the picker control, which was created with this activity as
		    	// its click listener. The label it returns as tag data is the one handed to Show,
		    	// so the date is written back to cv_end_date as "year - month - day".
		    	TextView tv = (TextView) dpControl.GetTagData();
		    	tv.setText(dpControl.GetSelectedYear() + " - " + dpControl.GetSelectedMonth() + " - " + dpControl.GetSelectedDay());

		    	birthdate_day = dpControl.GetSelectedDay();
		    	birthdate_month = dpControl.GetSelectedMonth();
		    	birthdate_year = dpControl.GetSelectedYear();

		    	dpControl.Dismiss();
		    }
	}
	//======Validation
	
	public boolean validate_form() {
        // validate_form reads every field straight from the views and returns only true or false;
        // Submit reads the same views again to build the request.
        String othermail = ((EditText) findViewById(R.id.reg_email)).getText().toString();
        String first_name = ((EditText) findViewById(R.id.reg_first_name)).getText().toString();
        String last_name = ((EditText) findViewById(R.id.reg_family_name)).getText().toString();

        // The selected country text is turned into an ISO code by the country model. A null
        // result, as for the prompt entry, fails the required-field check below.
        String ha_country_code = AppModel.getAppModel().countries.GetISO(String.valueOf(((Spinner) findViewById(R.id.reg_country)).getSelectedItem()));

        Log.d("", "HA_COUNTRY_CODE"+ha_country_code);
        
        String ha_city_input_text = ((EditText) findViewById(R.id.reg_city_other)).getText().toString();
        Log.d("", "ha_city_input_text"+ha_city_input_text);
        String ha_city_input = "";
        TextView date_of_birth = (TextView)findViewById(R.id.cv_end_date);
        String dateofbirth = date_of_birth.getText().toString();
        Log.d("", "Date of Birth "+dateofbirth);
        // A city code is looked up from the spinner only when the free-text city is empty;
        // otherwise ha_city_input stays "".
        if(ha_city_input_text == null || ha_city_input_text.equals(""))
        {
	        if(findViewById(R.id.reg_city) != null && ((Spinner) findViewById(R.id.reg_city)).getSelectedItem()!=null)
	            ha_city_input =  cities.GetISO(String.valueOf(((Spinner) findViewById(R.id.reg_city)).getSelectedItem()));
	        Log.d("", "ha_city_input"+ha_city_input);
        }

        RadioGroup rgender = (RadioGroup) findViewById(R.id.reg_gender);
        int selectedId = rgender.getCheckedRadioButtonId();
        findViewById(R.id.radioMale).setFocusable(true);
        findViewById(R.id.radioMale).setFocusableInTouchMode(true);
        final Spinner city_list = (Spinner) findViewById(R.id.reg_city);

        if (city_list.getVisibility() != View.GONE) {
            String city_value = city_list.getSelectedItem().toString();
            Log.d("", "City Value"+city_value);
        }

        String citizen = "";
        if (findViewById(R.id.reg_nationality) != null &&  ((Spinner) findViewById(R.id.reg_nationality)).getSelectedItem() !=null) {
            citizen = nationalities.GetISO(String.valueOf(((Spinner) findViewById(R.id.reg_nationality)).getSelectedItem()));
        }

         Log.d("", "citizen"+citizen);
       
        String password = ((EditText) findViewById(R.id.reg_password)).getText().toString();
        String confirm_password = ((EditText) findViewById(R.id.reg_password_confirm)).getText().toString();
        String selected_pref ="";

        // Language Preference
        if (findViewById(R.id.reg_lang_pref) != null &&  ((Spinner) findViewById(R.id.reg_lang_pref)).getSelectedItem() !=null) {
            selected_pref = String.valueOf(((Spinner) findViewById(R.id.reg_lang_pref)).getSelectedItem());
            
        }

        if(selected_pref.equals("English"))
        {
        }
        else  if(selected_pref.equals("Arabic"))
        {
        }
        else if(selected_pref.equals("French"))
        {
        }

        // The checks form one else-if chain, so only the first failing rule shows a toast; for
        // example, an empty first name hides any email format problem.
        boolean canContinue = true; 
        // Required fields
        if (othermail.equals("") || first_name.equals("") || last_name.equals("")
                || password.equals("") || selectedId==-1 || selected_pref.equals("Language Preference"))
        	{Invalidate("All fields are requried."); canContinue = false;}
        else if(ha_country_code==null)
        	{Invalidate("All fields are requried."); canContinue = false;}
        else if(dateofbirth.equals(""))
        	{Invalidate("All fields are requried."); canContinue = false;}
        else if(citizen == null)
        	{Invalidate("All fields are requried."); canContinue = false;}
        
        else if(!(findViewById(R.id.reg_city).getVisibility() == View.GONE) && (ha_city_input==""))
    	{Invalidate("All fields are requried."); canContinue = false;}
        

//other  Mail
        else if(othermail.length()>100){
        	Invalidate("Email address is too long");
        	canContinue = false;
        }
        else if(!(othermail.matches("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"))) {
        	Invalidate("Please enter a valid email");
        	canContinue = false;
        }        
        
//First Name
        else if(first_name.length() > 100 ){
        	Invalidate("First name allows 100 characters only");
        	canContinue = false;
        }
        else if(!(first_name.matches("[a-zA-Z]*")))
        {
        	Invalidate("First name allows character only");
        	canContinue = false;
        }

//Last Name
        else if(last_name.length() > 100 ){
        	Invalidate("Last name allows 100 characters only");
        	canContinue = false;
        }
        else if(!(last_name.matches("[a-zA-Z]*")))
        {
        	Invalidate("Family name allows character only");
        	canContinue = false;
        }

//City textbox if other is selected in city
        else if (city_list.getSelectedItem().toString().equals("Select City")){
        	Invalidate("Please select your city");
        	canContinue = false;
        }
        else if (city_list.getSelectedItem().toString().equals("Other") && (ha_city_input_text.equals("") || (ha_city_input == null))){
        	Invalidate("Please enter your city name");
        	canContinue = false;
        }
        else if(city_list.getSelectedItem().toString().equals("Other") && ha_city_input_text.length() > 100 ){
        	Invalidate("City name allows 100 characters only");
        	canContinue = false;
        }

//Password
        else if(password.length()> 30 || password.length()<8){
        	Invalidate("Password allow min 8 and max 30 characters");
        	canContinue = false;
        }
        else if(!(password.matches("((?=.*\\d)(?=.*[a-zA-Z])(?=.*[@#$%]).{8,30})")))
        {
        	// The pattern asks for 8 to 30 characters with at least one digit, one letter and one
        	// of @, #, $ or %. For example, "abcd1234" fails and "abcd123#" passes.
        	Invalidate("Password should contain atleast 1 character and 1 number.");
        	canContinue = false;
        }

        // The confirmation is compared only when every earlier rule passed, so at most one toast
        // is shown per submit.
        if (!password.equals(confirm_password) && canContinue == true){
        	Invalidate("Password doesn't match");
        	canContinue = false;
        }
    	   
        if(canContinue == false){ return false;} else return true;

    }

    
    private void Submit(){

    	// Nothing is sent unless validate_form passes; its toast has already explained the
    	// failure.
    	if(validate_form())
        { 
			String othermail = ((EditText) findViewById(R.id.reg_email)).getText().toString();
			String first_name = ((EditText) findViewById(R.id.reg_first_name)).getText().toString();
			String last_name = ((EditText) findViewById(R.id.reg_family_name)).getText().toString();
			
			String ha_country_code = AppModel.getAppModel().countries.GetISO(String.valueOf(((Spinner) findViewById(R.id.reg_country)).getSelectedItem()));

	        String ha_city_input_text = ((EditText) findViewById(R.id.reg_city_other)).getText().toString();
	        String ha_city_input = "";
	        
	        // As in validate_form, the city code is taken from the spinner only when no free-text
	        // city was typed. The request then carries either a code or typed text, with the other
	        // field empty.
	        if (ha_city_input_text == null || ha_city_input_text.equals(""))
		        if(findViewById(R.id.reg_city) != null && ((Spinner) findViewById(R.id.reg_city)).getSelectedItem()!=null)
		            ha_city_input =  cities.GetISO(String.valueOf(((Spinner) findViewById(R.id.reg_city)).getSelectedItem()));
	        
	        
	        String gender = "";

	        RadioGroup rgender = (RadioGroup) findViewById(R.id.reg_gender);

	        int selectedId = rgender.getCheckedRadioButtonId();

	        // Gender is sent as "m" or "f"; validation has already made sure one radio button is
	        // checked.
	        if(selectedId == R.id.radioMale)
	        {
	        	gender = "m";
	        }
	        else if(selectedId == R.id.radioFemale)
	        {
	        	gender = "f";
	        }
	        
	        
	        String citizen = "";
	        if (findViewById(R.id.reg_nationality) != null &&  ((Spinner) findViewById(R.id.reg_nationality)).getSelectedItem() !=null) {
	            citizen = nationalities.GetISO(String.valueOf(((Spinner) findViewById(R.id.reg_nationality)).getSelectedItem()));
	        }
	        
	        
	        
	        String password = ((EditText) findViewById(R.id.reg_password)).getText().toString();
	        String confirm_password = ((EditText) findViewById(R.id.reg_password_confirm)).getText().toString();
	        
	        String user_lang_preference ="";
	        String selected_pref ="";
	        // Language Preference
	        if (findViewById(R.id.reg_lang_pref) != null &&  ((Spinner) findViewById(R.id.reg_lang_pref)).getSelectedItem() !=null) {
	            selected_pref = String.valueOf(((Spinner) findViewById(R.id.reg_lang_pref)).getSelectedItem());
	            
	        }
	        
	        // The spinner's display text is mapped to a language code; any other text, including
	        // none, sends an empty preference.
	        if(selected_pref.equals("English"))
	        {
	            user_lang_preference = "en";
	        }
	        else  if(selected_pref.equals("Arabic"))
	        {
	            user_lang_preference = "ar";
	        }
	        else if(selected_pref.equals("French"))
	        {
	            user_lang_preference = "fr";
	        }
	        
	        // Post the data
	        RegisterUser(othermail,  first_name,  last_name, ha_country_code, ha_city_input, ha_city_input_text,
	        		gender, 
	                birthdate_day, birthdate_month, birthdate_year, citizen, 
	                password, confirm_password, user_lang_preference);
        }

    }

	private void Invalidate(String message){
		Toast.makeText(getBaseContext(),message , Toast.LENGTH_LONG).show();
	}

	private void RegisterUser(String othermail, String first_names, String last_name, String ha_country_code,
            String ha_city_input, String ha_city_input_text, String gender,
            int birthdate_day,
            int birthdate_month,
            int birthdate_year,
            String citizen,
            String password, String confirm_password,
            String user_lang_preference){
		// Builds the form body for the registration POST. The birth date parts are sent as decimal
		// strings, so 7 becomes "7".
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("from", "js");
		postValues.put("othermail", othermail);
		postValues.put("first_names", first_names);
		postValues.put("last_name", last_name);
		postValues.put("ha_country_code", ha_country_code);
		postValues.put("ha_city_input", ha_city_input);
		postValues.put("ha_city_input_text", ha_city_input_text);
		postValues.put("gender", gender);
		postValues.put("birthdate_day", Integer.toString(birthdate_day));
		postValues.put("birthdate_month", Integer.toString(birthdate_month));
		postValues.put("birthdate_year", Integer.toString(birthdate_year));
		postValues.put("citizen", citizen);
		postValues.put("password", password);
		postValues.put("password_confirm", confirm_password);
		// The Facebook user id comes from the profile that SocialMedia loaded during the Facebook
		// flow, so that flow must have finished first.
		if(isRegisteringWithFacebook)
			postValues.put("facebook_user_id", SocialMedia.getInstance().GetMyProfile().UserId);
		postValues.put("user_lang_preference", user_lang_preference);
		postValues.put("android_registration_id", BaytConstants.reg_id);

		
		BaytServiceManager task = new BaytServiceManager();
        task.progressMsg = "Regitering user...";
		// The reply returns to onRequestSuccess with code 26, which saves the session and opens
		// Home.
		task.execute("/register_new_user/", 26, this, "POST", postValues);
	}
	
	//facebook
	
	private void RegisterUserWithFacebook(){
		// This blocking dialog stays up until authorization fails or is cancelled, or until
		// onSocialMediaAsyncTaskComplete dismisses it after the profile loads.
		progLoadFb = ProgressDialog.show(this, "", "", false, false);
		 
        // With a valid stored session the profile is loaded at once; otherwise the Facebook
        // authorize dialog runs first, and its result reaches the SDK through onActivityResult.
        if (!AppModel.getAppModel().facebook.isSessionValid()) {
        	AppModel.getAppModel().facebook.authorize(this, BaytConstants.facebook_permissions, new Facebook.DialogListener() {
        		@Override
        		public void onComplete(Bundle values) {
        			System.out.println(" onComplete "+values.getString("access_token") + " "+values.getLong("access_expires"));
        			// The profile is loaded with this activity as the listener, so the result
        			// arrives in onSocialMediaAsyncTaskComplete.
        			SocialMedia.getInstance().LoadProfileFromFacebook(RegisterNewUser.this);
        		}
			
        		@Override
        		public void onFacebookError(FacebookError error) {
        			Log.d("", " onFacebookError! " + error.getMessage());
        			System.out.println(" onFacebookError "+error.getMessage());
        			progLoadFb.dismiss();
        			// On error or cancel the flag is cleared, so a later manual submit is treated
        			// as a normal email sign-up.
        			isRegisteringWithFacebook = false;
        			Toast.makeText(getBaseContext(), "Facebook Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
        		}
			
        		@Override
        		public void onError(DialogError e) {
        			Log.d("", " onError! " + e.getMessage());
        			System.out.println(" onError "+e.getMessage());
        			progLoadFb.dismiss();
        			isRegisteringWithFacebook = false;
        			Toast.makeText(getBaseContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        		}
			
        		@Override
        		public void onCancel() {
        			Log.d("", " onCancel! ");
        			progLoadFb.dismiss();
        			isRegisteringWithFacebook = false;
        		}
			
        	});
        } else {
        	SocialMedia.getInstance().LoadProfileFromFacebook(RegisterNewUser.this);
        }
	}
	
	
	private void LoadDataFromFacebook() {
		FacebookServices fbServices = new FacebookServices();
		fbServices.execute(null, this, 30);
		try {
			if(fbServices.get() == true)
			{
				PopulateUIWithFacebookData();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	private void PopulateUIWithFacebookData()
	{
		// Copies the loaded profile into the form; the user can still edit every field before
		// submitting.
		SocialMediaUser me = SocialMedia.getInstance().GetMyProfile();
		((EditText)findViewById(R.id.reg_email)).setText(me.Email);
		((EditText)findViewById(R.id.reg_first_name)).setText(me.FirstName);
		((EditText)findViewById(R.id.reg_family_name)).setText(me.LastName);
		
		if(!me.Location.equals("")){
			try{
				// Location is read as "city, country"; for "Paris, France" the country is
				// "France". A value with no comma throws, which the empty catch absorbs, and the
				// country spinner is left unchanged.
				String country = me.Location.split(",")[1].trim();
				int ind = 0;
				if (country != null) ind = AppModel.getAppModel().countries.GetIndex(country);
				// The index is shifted by one because spinner position 0 is the prompt, and an
				// index of -1 leaves the selection unchanged.
				if(ind != -1)((Spinner)findViewById(R.id.reg_country)).setSelection(ind+1);
			}catch(Exception ex){}
		}
		
		
		
		if(!me.Location.equals("")){
			try{
				// The city part matches only if the city list for the chosen country is already
				// loaded in cities; if not, the exception or a -1 index leaves the spinner
				// unchanged.
				String city = me.Location.split(",")[0].trim();
				int ind = 0;
				if(city != null) ind = cities.GetIndex(city);
				if(ind != -1)((Spinner)findViewById(R.id.reg_city)).setSelection(ind+1);
			}catch(Exception ex){}
		}
		// The first RadioGroup child is assumed to be the male button and the second the female
		// button; any other gender value leaves both unchecked.
		if(me.Gender.equals("male"))
			((RadioButton)((RadioGroup)findViewById(R.id.reg_gender)).getChildAt(0)).setChecked(true);
		else if(me.Gender.equals("female"))
			((RadioButton)((RadioGroup)findViewById(R.id.reg_gender)).getChildAt(1)).setChecked(true);
		
		int year = 0;
		int month = 0;
		int day = 0;
		
		// Birthday is read as month/day/year. For example, "03/15/1990" sets the fields to 1990, 3
		// and 15 and the label to "1990 - 03 - 15"; any other shape leaves the date unset.
		if(me.Birthday.split("/").length == 3)
		{
			String[] birthday = me.Birthday.split("/");
			String m = birthday[0];
			String d = birthday[1];
			String y = birthday[2];
			year = birthdate_year = Integer.parseInt(y);
			month = birthdate_month = Integer.parseInt(m);
			day = birthdate_day = Integer.parseInt(d);
			// The label is written only when all three parts are non-zero, so a zero part leaves
			// the date label empty and validation still asks for a date.
			if(year != 0 && month !=0 && day != 0)
				((TextView)findViewById(R.id.cv_end_date)).setText(y+" - "+m+" - "+d);
		}
		((TextView)findViewById(R.id.txtFacebookFlag)).setVisibility(View.GONE);
	}
	
	@Override
	public void onSocialMediaAsyncTaskComplete(SocialMedia.AsyncTaskResult result) {
		// Only a successful result with request code 1 fills the form, but the progress dialog is
		// dismissed for every result.
		if(result.RequestCode == 1 && result.TaskStatus)
		{
			PopulateUIWithFacebookData();
		}
		if(progLoadFb != null && progLoadFb.isShowing()) progLoadFb.dismiss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity result to the Facebook SDK, which finishes the authorize flow and
        // then calls the DialogListener set in RegisterUserWithFacebook.
        AppModel.getAppModel().facebook.authorizeCallback(requestCode, resultCode, data);
	}
}
