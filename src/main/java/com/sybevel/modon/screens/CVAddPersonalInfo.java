/*
 * Collects the first part of a new CV (dialing code, mobile number and visa status) and writes it
 * into the shared draft held by AppModel before opening CVTargetJob. onCreate picks a layout for
 * the stored language and wires the three buttons. If CVItems has not loaded, it asks
 * BaytRequestManager for it. The visa spinner is filled by LoadUIControls either at once or when
 * request 43 succeeds. Cancel discards the draft and returns to MyCVs, while Back leaves it in
 * place. A rotation rebuilds the views through the same steps and restores what was typed.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVItems;
import com.sybevel.modon.model.NewCV;
import com.sybevel.modon.services.BaytRequestManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Locale;

public class CVAddPersonalInfo extends Activity implements IHttpRequester,
		View.OnClickListener {

	 @Override
		public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);

		    // The new views get onCreate's listeners and the visa list again, then what was entered.
		    Bundle state = getWindow().saveHierarchyState();
		    // updateView replaces the whole content view, so the state must be captured before it.
		    // It is restored only after LoadUIControls has set the adapter, or the fresh adapter
		    // would reset the restored visa selection.
		    updateView();
		    findViewById(R.id.cv_add_target_job).setOnClickListener(this);
		    findViewById(R.id.cv_cancel).setOnClickListener(this);
		    findViewById(R.id.cv_back).setOnClickListener(this);
		    LoadUIControls();
		    getWindow().restoreHierarchyState(state);
		}

	 /**
	  * Reads "preferredLanguage" (default "en") into AppModel and pushes that locale into the base
	  * context's resources before setContentView, so the inflated layout and its strings use that
	  * language. Any value isLanguageEnglish rejects gets the ar_ layout.
	  */
	 private void updateView(){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			AppModel.getAppModel().preferredLanguage=(prefs.getString("preferredLanguage", "en"));
			Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			
			if(AppModel.getAppModel().isLanguageEnglish())
				setContentView(R.layout.cv_add_personal_info);
			else
				setContentView(R.layout.ar_cv_add_personal_info);
		}

	@Override
	protected void onStart() {
		super.onStart();
		// The tracker needs this context before the screen view is sent on the next line.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Create CV");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
		findViewById(R.id.cv_add_target_job).setOnClickListener(this);
		findViewById(R.id.cv_cancel).setOnClickListener(this);
		findViewById(R.id.cv_back).setOnClickListener(this);
		// Countries are fetched when they are absent or the list is empty; nothing on this screen
		// reads them.
		if(AppModel.getAppModel().countries==null || AppModel.getAppModel().countries.GetCountryList().size() <= 0){
			BaytRequestManager.loadCountries(this, true);
		}
		CVItems cvi = CVItems.getInstance();
		// When the items are already loaded the spinner is filled at once; otherwise
		// LoadUIControls waits for onRequestSuccess with code 43.
		if(!cvi.hasLoaded()){
			BaytRequestManager.loadCVItems(this, true);
		}
		else{			
			LoadUIControls();
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Without the CV items the visa list stays empty.
		if(request_code==43)
			Invalidate("Could not load the visa statuses. Error code: " + Integer.toString(error_code));
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch(request_code){		
		// CV items have been loaded
		case 43:
			LoadUIControls();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until CVItems has loaded. The prompt string goes in at position 0 so a fresh
	 * spinner shows it and validate_personal_info can reject it as no choice. Values already saved
	 * in the draft are written back, so coming back from CVTargetJob shows the earlier entries.
	 */
	private void LoadUIControls(){
		CVItems cvi = CVItems.getInstance();
		if(cvi.hasLoaded()){
			
			ArrayList<String> visa = cvi.GetVisaStatus();
			visa.add(0, getString(R.string.select_visa_status));
			
			Spinner spinner = (Spinner)findViewById(R.id.cv_per_visa);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, visa);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			
			if(AppModel.getAppModel().isNewCVAvailable()){
				NewCV cvObj = AppModel.getAppModel().GetNewCVObject();
				if(cvObj.visaStatus!=null && !cvObj.visaStatus.equals("")){
					spinner.setSelection(spinnerAdapter.getPosition(cvObj.visaStatus));
				}
				if(cvObj.countryDialingCode!=null && !cvObj.countryDialingCode.equals("")){
					((EditText)findViewById(R.id.cv_per_dialing_code)).setText(cvObj.countryDialingCode);
				}
				if(cvObj.mobileNumber!=null && !cvObj.mobileNumber.equals("")){
					((EditText)findViewById(R.id.cv_per_mobile)).setText(cvObj.mobileNumber);
				}
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cv_back:
			finish();
			break;
		case R.id.cv_cancel:{
			// Cancel drops the draft; if MyCVs is already in the task, CLEAR_TOP closes every
			// screen above it, so the other CV steps leave the stack too.
			AppModel.getAppModel().DeleteNewCVObject();
			finish();
			Intent i = new Intent(this, MyCVs.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		break;
		case R.id.cv_add_target_job:
			// Values reach the draft only after validation passes, and Back only finishes, so the
			// draft keeps whatever it held before.
			if(validate_personal_info()){
				
				NewCV cvObject = AppModel.getAppModel().GetNewCVObject();
				cvObject.countryDialingCode = ((EditText)findViewById(R.id.cv_per_dialing_code)).getText().toString();
				cvObject.mobileNumber = ((EditText)findViewById(R.id.cv_per_mobile)).getText().toString();
				cvObject.visaStatus = ((Spinner)findViewById(R.id.cv_per_visa)).getSelectedItem().toString();
				
				
				Intent intent = new Intent(this,CVTargetJob.class);
				startActivity(intent);
				
			}
			break;
		default:
			break;
		}

	}
	
	private void Invalidate(String message){
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}

/**
 * Runs the checks in order and shows a toast for the first failure only: empty code or number,
 * code over 10 characters, number over 20, then the visa prompt still selected (compared ignoring
 * case). For example, code "00971" and number "501234567" with a visa chosen pass. A 21-character
 * number fails with the mobile message even when no visa is chosen.
 */
public boolean validate_personal_info()
{
	boolean valid=false;
	String countrycode=((EditText)findViewById(R.id.cv_per_dialing_code)).getText().toString();
	String mobileno=((EditText)findViewById(R.id.cv_per_mobile)).getText().toString();
	Spinner visa=(Spinner)findViewById(R.id.cv_per_visa);
	// A visa list that has not come yet counts as its prompt.
	String status=visa.getSelectedItem()!=null ? visa.getSelectedItem().toString() : getString(R.string.select_visa_status);
	if(countrycode==null || countrycode.equals("") || mobileno==null || mobileno.equals(""))
		Invalidate("All fields are required");
	else if(countrycode.length()>10)
		Invalidate("Country code allows max 10 digits");
	else if(mobileno.length()>20)
		Invalidate("Mobile number allows max 20 digits");
	else if(status.equalsIgnoreCase(getString(R.string.select_visa_status)))
		Invalidate(getString(R.string.ERROR_CV_VISA_STATUS));
	else valid=true;
	return valid;
}
}
