/*
 * Screen where an employer fills in and submits a job posting. onCreate picks an English or
 * other-language layout and wires its views. It then fills the country spinners, or asks for the
 * countries, and requests the option lists and the questionnaires. Replies come back through
 * onRequestSuccess, keyed by request id, and fill the spinners. Each option spinner reports to
 * onItemSelected, which stores the row's tag in a val_ field and counts the callback in a req_
 * field. On submit, submitJobForm reads those fields, the toggles, the text fields, the spinner
 * positions and the radio groups into one map, and posts it with request id 117 only if validate
 * passes.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.employer.model.Degree;
import com.sybevel.modon.employer.model.JobCatogory;
import com.sybevel.modon.employer.model.JobGender;
import com.sybevel.modon.employer.model.JobLevel;
import com.sybevel.modon.employer.model.JobManages;
import com.sybevel.modon.employer.model.JobOption;
import com.sybevel.modon.employer.model.JobRole;
import com.sybevel.modon.employer.model.JobTiming;
import com.sybevel.modon.employer.model.Listing;
import com.sybevel.modon.employer.model.ResponseBody;
import com.sybevel.modon.employer.model.SalaryRange;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Cities;
import com.sybevel.modon.screens.Home;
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

/**
 * Acts as its own listener for both the request replies and the option spinners. Its
 * onItemSelected therefore tells spinners apart by view id.
 */
public class PostJob extends Activity implements IHttpRequester, View.OnClickListener, AdapterView.OnItemSelectedListener {

	Spinner job_location, job_catogory, job_role, job_timing, job_option, salary_range, job_manages_others, questionnaire_select;
	Spinner jb_min_educational_degree, auto_response_body, job_level, jb_gender, jb_citizen, jb_residence_iso, job_year, job_month, job_day;
	EditText job_title, job_description, jb_skills, job_number_of_vacancies, jb_min_work_experience, jb_max_work_experience, jb_education, jb_min_age, jb_max_age;  
	/**
	 * Helpers that parse the server lists and provide the spinner adapters as their inner classes.
	 * fill_all_dropdowns and lastDropDown create them before each request goes out, so the
	 * matching reply handler can use them.
	 */
	private SalaryRange salr;
	private JobCatogory jobc;
	private JobRole jobr;
	private JobTiming jobt;
	private JobOption jobo;
	private JobManages jobm;
	private JobLevel jobl;
	private JobGender jobg;
	private Degree dg;
	private ResponseBody rb;
	private Listing lt;
	/**
	 * Numeric tag of the row last reported by onItemSelected for each option spinner. A field
	 * stays 0 until its spinner reports a row.
	 */
	private int val_job_catogory, val_job_role, val_job_timing, val_job_option, val_salary_range, val_job_manages_others, val_job_level;
	private String val_jb_gender;	
	/**
	 * The _as_filter_p values are 1 or 0, copied from the toggles by setCheckBoxValue at submit
	 * time.
	 */
	private int val_jb_min_educational_degree, val_job_month, val_job_year, val_jb_age_as_filter_p, val_jb_min_educational_degree_as_filter_p;
	private int val_jb_role_as_filter_p, val_jb_residence_iso_as_filter_p, val_jb_gender_as_filter_p, val_jb_auto_response_p, val_show_contact;
	private int val_nationality_as_filter_p, val_job_day, val_jb_industry_as_filter_p;
	RadioGroup jb_submits_contact_RG, attachment_type_RG;
	/**
	 * The contact value starts at 0. checkRadioGroup overwrites it only when a contact option is
	 * checked.
	 */
	private int val_jb_submits_contact = 0, val_attachment_type = 0;
	private String val_auto_response_body;
	ImageView reg_btnCancel;
	/**
	 * Count of onItemSelected calls per spinner. The first call comes when the spinner shows its
	 * initial row, so a count of 2 or more means the selection has changed at least once since the
	 * list was set. Example: list set, count 1, field sent empty; user picks a row, count 2, tag
	 * sent.
	 */
	private int req_job_category = 0, req_job_role = 0, req_salary_range = 0, req_job_timing=0, req_job_option=0, req_job_manages_others=0, req_job_level=0, req_jb_gender=0, req_jb_min_educational_degree=0;
	/**
	 * Filter toggles. Their checked state is flipped by the click handlers in onCreate and read
	 * only when the form is submitted.
	 */
	CheckedTextView jb_industry_as_filter_p, jb_role_as_filter_p, jb_residence_iso_as_filter_p, jb_gender_as_filter_p, nationality_as_filter_p, jb_min_educational_degree_as_filter_p, jb_age_as_filter_p, jb_auto_response_p, show_contact;
	private Cities cities; 
	protected String wa_selected_country = "";
	protected String wa_selected_city = "";
	protected String ha_selected_country = "";
	protected String ha_selected_city = "";
	Button btnSubmit;
	/**
	 * Written by the contact radio listener to decide whether the attachment group is shown.
	 * checkRadioGroup uses a local variable of the same name instead.
	 */
	String radioButtonSelected = "";
	HashMap<String, String> job_data = new HashMap<String, String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// "en" gets post_a_job, and any other language gets ar_post_a_job. Both layouts need every
		// id looked up below, because listeners are set on the results with no null check.
		if(AppModel.getAppModel().preferredLanguage.equals("en")){
			setContentView(R.layout.post_a_job);
		}else{
			setContentView(R.layout.ar_post_a_job);
		}
		


	    // Keeps the keyboard hidden when the screen opens, even though a text field may take
	    // focus.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    job_title                       = (EditText)findViewById(R.id.job_title);
	    job_description                 = (EditText)findViewById(R.id.job_description);
	    job_number_of_vacancies         = (EditText)findViewById(R.id.job_number_of_vacancies);
	    jb_skills                       = (EditText)findViewById(R.id.jb_skills);
	    jb_min_work_experience          = (EditText)findViewById(R.id.jb_min_work_experience);
	    jb_max_work_experience          = (EditText)findViewById(R.id.jb_max_work_experience);
	    jb_education                    = (EditText)findViewById(R.id.jb_education);
	    jb_min_age                      = (EditText)findViewById(R.id.jb_min_age);
	    jb_max_age                      = (EditText)findViewById(R.id.jb_max_age);
	    
	    job_location       				= (Spinner) findViewById(R.id.job_location);
	    job_catogory                    = (Spinner)findViewById(R.id.job_catogory);	    
	    job_role                        = (Spinner)findViewById(R.id.job_role);	    
	    job_timing                      = (Spinner)findViewById(R.id.job_timing);	    
	    job_option                      = (Spinner)findViewById(R.id.job_option);	    
	    salary_range        			= (Spinner)findViewById(R.id.salary_range);	 
	    job_manages_others              = (Spinner)findViewById(R.id.job_manages_others);
	    auto_response_body				= (Spinner)findViewById(R.id.auto_response_body);
	    questionnaire_select			= (Spinner)findViewById(R.id.questionnaire_select);	
	    job_level                       = (Spinner)findViewById(R.id.job_level);
	    jb_residence_iso				= (Spinner)findViewById(R.id.jb_residence_iso);	
	    jb_gender                       = (Spinner)findViewById(R.id.jb_gender);
	    jb_min_educational_degree       = (Spinner)findViewById(R.id.jb_min_educational_degree);
	    job_month						= (Spinner)findViewById(R.id.job_month);
	    job_day							= (Spinner)findViewById(R.id.job_day);
	    job_year						= (Spinner)findViewById(R.id.job_year);
	    jb_citizen                      = (Spinner)findViewById(R.id.jb_citizen);	    
	   
	    jb_industry_as_filter_p				= (CheckedTextView)findViewById(R.id.jb_industry_as_filter_p);
	    jb_role_as_filter_p 				= (CheckedTextView)findViewById(R.id.jb_role_as_filter_p);
	    jb_residence_iso_as_filter_p 		= (CheckedTextView)findViewById(R.id.jb_residence_iso_as_filter_p);
	    jb_gender_as_filter_p 				= (CheckedTextView)findViewById(R.id.jb_gender_as_filter_p);
	    nationality_as_filter_p 			= (CheckedTextView)findViewById(R.id.nationality_as_filter_p);
	    jb_min_educational_degree_as_filter_p 	= (CheckedTextView)findViewById(R.id.jb_min_educational_degree_as_filter_p);
	    jb_age_as_filter_p 					= (CheckedTextView)findViewById(R.id.jb_age_as_filter_p);
	    jb_auto_response_p 					= (CheckedTextView)findViewById(R.id.jb_auto_response_p);
	    show_contact 						= (CheckedTextView)findViewById(R.id.show_contact);
	    reg_btnCancel                       = (ImageView)findViewById(R.id.reg_btnCancel);
	    
	    // Each handler flips its own view's checked state on every tap. Tapping twice returns it
	    // to where it started.
	    jb_industry_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_industry_as_filter_p.isChecked()) {
						jb_industry_as_filter_p.setChecked(false);				
				}else{
						jb_industry_as_filter_p.setChecked(true);				
				}
			}
		});

	    jb_role_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_role_as_filter_p.isChecked()) {
						jb_role_as_filter_p.setChecked(false);				
				}else{
						jb_role_as_filter_p.setChecked(true);				
				}
			}
		});
	    
	    jb_residence_iso_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_residence_iso_as_filter_p.isChecked()) {
						jb_residence_iso_as_filter_p.setChecked(false);				
				}else{
						jb_residence_iso_as_filter_p.setChecked(true);				
				}
			}
		});
	    
	    jb_gender_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_gender_as_filter_p.isChecked()) {
						jb_gender_as_filter_p.setChecked(false);				
				}else{
						jb_gender_as_filter_p.setChecked(true);				
				}
			}
		});
	    
	    nationality_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(nationality_as_filter_p.isChecked()) {
						nationality_as_filter_p.setChecked(false);				
				}else{
						nationality_as_filter_p.setChecked(true);				
				}
			}
		});
	    
	    jb_min_educational_degree_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_min_educational_degree_as_filter_p.isChecked()) {
					jb_min_educational_degree_as_filter_p.setChecked(false);				
				}else{
					jb_min_educational_degree_as_filter_p.setChecked(true);				
				}
			}
		});
	    
	    jb_age_as_filter_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_age_as_filter_p.isChecked()) {
					jb_age_as_filter_p.setChecked(false);				
				}else{
					jb_age_as_filter_p.setChecked(true);				
				}
			}
		});
	    
	    jb_auto_response_p.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(jb_auto_response_p.isChecked()) {
					jb_auto_response_p.setChecked(false);				
				}else{
					jb_auto_response_p.setChecked(true);				
				}
			}
		});
	    
	    show_contact.setOnClickListener(new View.OnClickListener() {

	    	public void onClick(View v) {						
				if(show_contact.isChecked()) {
					show_contact.setChecked(false);				
				}else{
					show_contact.setChecked(true);				
				}
			}
		});
	    
	    
	    
	    // The attachment group starts hidden and appears only once contact option 2 is chosen.
	    jb_submits_contact_RG = (RadioGroup)findViewById(R.id.jb_submits_contact);
	    attachment_type_RG = (RadioGroup)findViewById(R.id.attachment_type);
	    attachment_type_RG.setVisibility(View.GONE);
	    
	    
	    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing Home in the task and removes the
	    // activities above it, this one included, rather than stacking a new Home on top.
	    reg_btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	             Intent in = new Intent(getApplicationContext(), Home.class );  
	             in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	             startActivity(in);
	        }
	   });
	   
	   
	   // The view with id btn_take_picture serves as the back button here and behaves like the
	   // system back key.
	   Button back = (Button)findViewById(R.id.btn_take_picture);
	   back.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {			
			   PostJob.this.onBackPressed();
		   }
	   });
	    
	    
	    
	jb_submits_contact_RG.setOnCheckedChangeListener(
	        new RadioGroup.OnCheckedChangeListener() {
	            public void onCheckedChanged(RadioGroup group, int checkedId) {
	                // Reads the group's current id, not checkedId, and maps it to a name. When no
	                // case matches, radioButtonSelected keeps its previous text.
	                int checkedRadioButton = jb_submits_contact_RG.getCheckedRadioButtonId();
	                switch(checkedRadioButton) {
	                    case R.id.jb_submits_contact_option0:
	                        radioButtonSelected = "jb_submits_contact_option0";
	                        break;
	                    case R.id.jb_submits_contact_option1:
	                    	radioButtonSelected = "jb_submits_contact_option1";
	                        break;
	                    case R.id.jb_submits_contact_option2:
	                    	radioButtonSelected = "jb_submits_contact_option2";
	                        break;
	                    }
	                
	                // Any choice other than option2 hides the attachment group and clears it.
	                // getCheckedRadioButtonId then returns -1, so checkRadioGroup matches no
	                // attachment option and sends attachment type 0.
	                if(radioButtonSelected.equals("jb_submits_contact_option2")){
	                	attachment_type_RG.setVisibility(View.VISIBLE);
	                }else{	                	
	                	attachment_type_RG.setVisibility(View.GONE);
	                	attachment_type_RG.clearCheck();
	                }
	            }
	        });

		// Year choices are a label followed by the current year and the next one, e.g. label, Y,
		// Y+1. submitJobForm treats the label (position 0) as no year, in any language.
		Calendar c = Calendar.getInstance();
		int this_year = c.get(Calendar.YEAR);
		int this_year_inc = this_year+1;
		List<String> years = new ArrayList<String>();
		years.add(getResources().getString(R.string.birth_year));
		years.add(""+this_year);
		years.add(""+this_year_inc);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		job_year.setAdapter(dataAdapter);
		
		// Unlike the year, month and day come from resource arrays. submitJobForm spots their
		// prompts by the texts "Month" and "Day", not by position.
		ArrayAdapter<CharSequence> MonthAdapter = ArrayAdapter.createFromResource(this, R.array.arry_months, android.R.layout.simple_spinner_item);
		MonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		job_month.setAdapter(MonthAdapter);
		
		ArrayAdapter<CharSequence> DayAdapter = ArrayAdapter.createFromResource(this, R.array.arry_days, android.R.layout.simple_spinner_item);
		DayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		job_day.setAdapter(DayAdapter);
		
		// Tapping the whole submit area or the button runs the same submit. Each tap builds,
		// validates and may post the form again.
		LinearLayout submit_area = (LinearLayout)findViewById(R.id.submit_area);
		submit_area.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				submitJobForm();				
			}
		});
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitJobForm();				
			}
		});
		
		
		// Order matters: the helper objects are created inside fill_all_dropdowns and lastDropDown
		// just before their requests are sent, so the replies find them set.
		get_job_location_city();
		fill_all_dropdowns();		
		lastDropDown();
		
	}
	
	
	@Override
	public void onRequestSuccess(String response, int request_id) {	
		switch(request_id){
		// Rebuilds the three country spinners from AppModel's country list, the same way
		// get_job_location_city does. Setting new adapters resets their selections to the prompt.
		case 27:
			// Each spinner gets its own list with a prompt inserted at position 0, which
			// submitJobForm and validate read as no choice.
			ArrayList<String> all_country = AppModel.getAppModel().countries.GetCountryList();
			all_country.add(0, Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_country);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			job_location.setAdapter(dataAdapter);
			
			
			ArrayList<String> all_country_jb_residence_iso = AppModel.getAppModel().countries.GetCountryList();
			all_country_jb_residence_iso.add(0, Farsi.Convert(getString(R.string.select_residence)));
			ArrayAdapter<String> dataAdapter_jb_residence_iso = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_country_jb_residence_iso);
			dataAdapter_jb_residence_iso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			jb_residence_iso.setAdapter(dataAdapter_jb_residence_iso);
			
			
			
			ArrayList<String> all_country_nationality = AppModel.getAppModel().countries.GetCountryList();
			// This prompt uses select_citizen, while get_job_location_city uses
			// select_nationality. submitJobForm treats position 0, whichever prompt sits there, as
			// no choice.
			all_country_nationality.add(0, Farsi.Convert(getString(R.string.select_citizen)));
			ArrayAdapter<String> dataAdapter_nationality = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_country_nationality);
			dataAdapter_nationality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			jb_citizen.setAdapter(dataAdapter_nationality);
			
			
			// The location is read from the spinner at submit time, so this listener does nothing
			// with the selection.
			job_location.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
						}


						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
			
			
			break;			
		
		// Option lists. If any expected key is missing, getJSONArray or getJSONObject throws. The
		// exception is printed, and every spinner after that key stays without an adapter.
		case 111:
			try {
				if(response != null && response != ""){
					fill_dropdowns(response);
				}
			} catch (JSONException e) {
				System.out.print(e.getMessage());
			}	
			break;
			
		// The posting was accepted. The reply text is only shown and logged.
		case 117:
			jobPostSuccessfull(response);		
			break;
		
		// Questionnaire listing. Parse errors are printed, and the spinner is left as it was.
		case 123:
			try {
				if(response != null && response != ""){
					ListingDropdown(response);				
				}
			} catch (JSONException e) {
				System.out.print(e.getMessage());
			}	
			
			break;
		}

	}
	
	
	/**
	 * Reads the "questionnaires" array from the reply. An empty array leaves the spinner without
	 * an adapter, but the listener is still set. It relies on lt from lastDropDown.
	 */
	private void ListingDropdown(String jsonRep) throws JSONException{
		JSONArray json_listing = null;
		JSONObject json_obj = new JSONObject(jsonRep);		
		json_listing = json_obj.getJSONArray("questionnaires");
		if(json_listing.length() > 0){					
			List<Listing> data= lt.getListing(json_listing);				
			questionnaire_select.setAdapter(lt.new ListingAdapter(data,this));	
			
		}
		// onItemSelected has no case for this spinner's id, so its selection is only logged there.
		questionnaire_select.setOnItemSelectedListener(this);
	}
	
	
	/**
	 * Creates lt before sending the GET, so ListingDropdown can build its adapter when the reply
	 * with id 123 arrives.
	 */
	private void lastDropDown() {
		lt = new Listing();
		BaytServiceManager task = new BaytServiceManager();
		task.execute("/emp/questionnaires/listing/", 123, this, "GET", null);		
	}
	
	
	/**
	 * All lists sit under the "dynamicList" object. Each non-empty array gets an adapter from its
	 * helper. Every spinner gets this activity as listener whether or not it was filled, and
	 * fields are filled in the order listed here.
	 */
	private void fill_dropdowns(String jsonRep) throws JSONException{

		
		JSONObject json_obj = new JSONObject(jsonRep);
		
		JSONArray json_job_type = json_obj.getJSONObject("dynamicList").getJSONArray("company_industry");		
		if(json_job_type.length() > 0){					
			List<JobCatogory> data= jobc.getJobCatogory(json_job_type);				
			job_catogory.setAdapter(jobc.new JobCatogoryAdapter(data,this));					
		}
		// Setting the listener after the adapter still gets the initial-row callback, which is
		// what makes the req_ counters start at 1.
		job_catogory.setOnItemSelectedListener(this);
		
		
		JSONArray json_job_role = json_obj.getJSONObject("dynamicList").getJSONArray("job_role");		
		if(json_job_role.length() > 0){		
			List<JobRole> data= jobr.getJobRole(json_job_role);				
			job_role.setAdapter(jobr.new JobRoleAdapter(data,this));					
		}
		job_role.setOnItemSelectedListener(this);
		
		
	
		JSONArray json_job_timing = json_obj.getJSONObject("dynamicList").getJSONArray("employment_status");		
		if(json_job_timing.length() > 0){		
			List<JobTiming> data= jobt.getJobTiming(json_job_timing);				
			job_timing.setAdapter(jobt.new JobTimingAdapter(data,this));					
		}
		job_timing.setOnItemSelectedListener(this);
		
			
		
		JSONArray json_job_option = json_obj.getJSONObject("dynamicList").getJSONArray("employment_type");		
		if(json_job_option.length() > 0){		
			List<JobOption> data= jobo.getJobOption(json_job_option);				
			job_option.setAdapter(jobo.new JobOptionAdapter(data,this));					
		}
		job_option.setOnItemSelectedListener(this);
		
		
		JSONArray json_salary_range = json_obj.getJSONObject("dynamicList").getJSONArray("salary_range");		
		if(json_salary_range.length() > 0){		
			List<SalaryRange> data= salr.getSalaryRange(json_salary_range);				
			salary_range.setAdapter(salr.new SalaryRangeAdapter(data, this));					
		}
		salary_range.setOnItemSelectedListener(this);
		
		
		
		JSONArray json_job_manages = json_obj.getJSONObject("dynamicList").getJSONArray("job_manages_others");		
		if(json_job_manages.length() > 0){		
			List<JobManages> data= jobm.getJobManages(json_job_manages);				
			job_manages_others.setAdapter(jobm.new JobManagesAdapter(data, this));					
		}
		job_manages_others.setOnItemSelectedListener(this);
		
		
		JSONArray json_career_level = json_obj.getJSONObject("dynamicList").getJSONArray("career_level");
		if(json_career_level.length() > 0){						
			List<JobLevel> data= jobl.getJobLevel(json_career_level);				
			job_level.setAdapter(jobl.new JobLevelAdapter(data,this));					
		}
		job_level.setOnItemSelectedListener(this);
		
		
		
		JSONArray json_jb_gender = json_obj.getJSONObject("dynamicList").getJSONArray("gender");
		if(json_jb_gender.length() > 0){						
			List<JobGender> data= jobg.getJobGender(json_jb_gender);				
			jb_gender.setAdapter(jobg.new JobGenderAdapter(data, this));					
		}
		jb_gender.setOnItemSelectedListener(this);
		
		
		JSONArray json_degree = json_obj.getJSONObject("dynamicList").getJSONArray("degree");
		if(json_degree.length() > 0){						
			List<Degree> data= dg.getDegree(json_degree);				
			jb_min_educational_degree.setAdapter(dg.new DegreeAdapter(data,this));					
		}
		jb_min_educational_degree.setOnItemSelectedListener(this);
		
		
		
		// Unlike the others, response_body is a JSON object. The whole object goes to
		// getResponseBody, and its length is its key count.
		JSONObject json_response_body = json_obj.getJSONObject("dynamicList").getJSONObject("response_body");
		if(json_response_body.length() > 0){					
			List<ResponseBody> data= rb.getResponseBody(json_response_body);				
			auto_response_body.setAdapter(rb.new ResponseBodyAdapter(data,this));				
		}
		auto_response_body.setOnItemSelectedListener(this);
		
		
		
		
	}
	
	
	

	
	@Override
	public void onRequestFailure(int error_code, int request_id) {
		// Runs the same way for every request id. A failed option-list load leaves role and level
		// unset, so validate refuses every submit until the screen is reopened.
		Log.d("key: " , "Job Post Unuccessfully");
		
	}

	
	@Override
	public void onItemSelected(AdapterView<?> spinner, View element, int position, long id) {
		// The rows of the helper adapters carry a String tag. Most are parsed as integers, so a
		// tag that isn't a number makes parseInt throw. Gender and auto-response keep the raw
		// string.
		Log.d("mydebug", "Spinner Value is: " + element.getTag());
		switch(spinner.getId()){
			case R.id.job_catogory:
				val_job_catogory = Integer.parseInt((String)element.getTag());
				req_job_category++;				
				break;	
			case R.id.job_role:
				val_job_role    = Integer.parseInt((String)element.getTag());
				req_job_role++;
				break;
			case R.id.job_timing:
				val_job_timing  = Integer.parseInt((String)element.getTag());
				req_job_timing++;
				break;
			case R.id.job_option:
				val_job_option  = Integer.parseInt((String)element.getTag());
				req_job_option++;
				break;
			case R.id.salary_range:
				val_salary_range = Integer.parseInt((String)element.getTag());
				req_salary_range++;
				break;
			case R.id.job_manages_others:
				val_job_manages_others   = Integer.parseInt((String)element.getTag());
				req_job_manages_others++;
				break;
			case R.id.job_level:
				val_job_level   = Integer.parseInt((String)element.getTag());
				req_job_level++;
				break;
			case R.id.jb_gender:
				// Gender is kept as the raw tag string and is sent as-is once its counter reaches
				// 2.
				val_jb_gender   = (String)element.getTag();
				req_jb_gender++;
				break;
			case R.id.jb_min_educational_degree:
				val_jb_min_educational_degree   = Integer.parseInt((String)element.getTag());
				req_jb_min_educational_degree++;
				break;
			// No counter here. The first automatic callback already sets the value, so the first
			// listed body is sent unless the user changes it.
			case R.id.auto_response_body:
				val_auto_response_body   = (String)element.getTag();
				break;
		}		
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
	@Override
	public void onClick(View v) {		
			
	}

	
	/**
	 * Each helper is rebuilt here, so calling this again replaces the helpers and the list
	 * request.
	 */
	private void fill_all_dropdowns(){		
				//job_catogory
				jobc = new JobCatogory();
				//job_role
				jobr = new JobRole();
				//job_timing
				jobt = new JobTiming();
				//job_option
				jobo = new JobOption();
				//salary_range
				salr = new SalaryRange();
				//job_manages_others
				jobm = new JobManages();
				//job_level
				jobl = new JobLevel();
				//job_gender
				jobg = new JobGender();
				//jb_min_educational_degree
				dg = new Degree();			
				//auto_response_body
				rb =  new ResponseBody();
			
		
			
		 	// Request id 111 routes the reply to fill_dropdowns. Some listed items, such as
		 	// company_type, are not read there.
		 	BaytServiceManager task = new BaytServiceManager();
		 	task.execute("/dynamic_list/?items_list=company_type,company_size,company_industry,plan_to_hire,start_hiring_at,job_role," +
		 			"employment_status,employment_type,salary_range,job_manages_others," +
		 			"career_level,gender,degree,response_body", 111, this, "GET", null);
		
	}
	
	
	private void get_job_location_city(){
		// Uses cached countries when present and non-empty. Otherwise it asks BaytRequestManager
		// to load them, with this activity as the requester. Until then the country spinners have
		// no adapter and no selection.
		if(AppModel.getAppModel().countries != null && AppModel.getAppModel().countries.GetCountryList().size() > 0){
			ArrayList<String> all_country = AppModel.getAppModel().countries.GetCountryList();
			all_country.add(0, Farsi.Convert(getString(R.string.select_country)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_country);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			job_location.setAdapter(dataAdapter);
			
			ArrayList<String> all_country_jb_residence_iso = AppModel.getAppModel().countries.GetCountryList();
			all_country_jb_residence_iso.add(0, Farsi.Convert(getString(R.string.select_residence)));
			ArrayAdapter<String> dataAdapter_jb_residence_iso = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_country_jb_residence_iso);
			dataAdapter_jb_residence_iso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			jb_residence_iso.setAdapter(dataAdapter_jb_residence_iso);
			
			
			ArrayList<String> all_country_nationality = AppModel.getAppModel().countries.GetCountryList();
			// This prompt text differs from the one used when the countries arrive later. Either
			// way it sits at position 0.
			all_country_nationality.add(0, Farsi.Convert(getString(R.string.select_nationality)));
			ArrayAdapter<String> dataAdapter_nationality = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, all_country_nationality);
			dataAdapter_nationality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
			jb_citizen.setAdapter(dataAdapter_nationality);
			
			
			
			
			
			
			job_location.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
						}


						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
		}else{
			BaytRequestManager.loadCountries(this, true);			
		}
		
		
	}
	
	/**
	 * Returns trimmed text, so whitespace-only input becomes empty and counts as missing in
	 * validate.
	 */
	private String getText(EditText et){
		String tmp = et.getText().toString().trim();
		tmp = (tmp.length()>0) ? tmp : "";
		return tmp;
	}
	
	/**
	 * Maps a displayed country or city name to its ISO code. An empty name returns "" without any
	 * lookup. Here it is only called with is_country true, using AppModel's countries.
	 */
	private String getISO(String cc, Boolean is_country){
		return (cc.length() > 0) ? (is_country ? AppModel.getAppModel().countries.GetISO(cc) : cities.GetISO(cc)) : "";
	}
	
	
	/**
	 * Snapshots every toggle into its 1/0 field. It must run before those fields are put into the
	 * map.
	 */
	private void setCheckBoxValue(){
		
		if (jb_industry_as_filter_p.isChecked()) {
			val_jb_industry_as_filter_p = 1;
        } else {
        	val_jb_industry_as_filter_p = 0;
        }
		
		
		if (jb_role_as_filter_p.isChecked()) {
			val_jb_role_as_filter_p = 1;
        } else {
        	val_jb_role_as_filter_p = 0;
        }
		
		
		if (jb_residence_iso_as_filter_p.isChecked()){
			val_jb_residence_iso_as_filter_p = 1;
        } else {
        	val_jb_residence_iso_as_filter_p = 0;
        }
		
		
		
		if (jb_gender_as_filter_p.isChecked()) {
			val_jb_gender_as_filter_p = 1;
        } else {
        	val_jb_gender_as_filter_p = 0;
        }
		
		
		if (nationality_as_filter_p.isChecked()) {
			val_nationality_as_filter_p = 1;
        } else {
        	val_nationality_as_filter_p = 0;
        }
		
		
		if (jb_min_educational_degree_as_filter_p.isChecked()) {
			val_jb_min_educational_degree_as_filter_p = 1;
        } else {
        	val_jb_min_educational_degree_as_filter_p = 0;
        }
		
		
		if (jb_age_as_filter_p.isChecked()) {
			val_jb_age_as_filter_p = 1;
        } else {
        	val_jb_age_as_filter_p = 0;
        }
		
		if (jb_auto_response_p.isChecked()) {
			val_jb_auto_response_p = 1;
        } else {
        	val_jb_auto_response_p = 0;
        }
		
		if (show_contact.isChecked()) {
			val_show_contact = 1;
        } else {
        	val_show_contact = 0;
        }
			
	}
	
	
	
	/**
	 * Builds the full map every time, logs it, and posts only if validate passes. Nothing is
	 * cleared after posting, so a second tap sends the same form again.
	 */
	private void submitJobForm(){
		
		setCheckBoxValue(); 	
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("job_title", getText(job_title));
		postValues.put("job_description", getText(job_description));
		// Position 0 is the country prompt, and before the countries arrive no item is selected;
		// either way the location goes out empty and validate refuses the form.
		postValues.put("job_location", job_location.getSelectedItemPosition() > 0 ? getISO(job_location.getSelectedItem().toString(), true) : "");
		// Category and role are always sent, even when untouched, as the tag from the initial
		// callback, or 0 if none arrived.
		postValues.put("job_category", Integer.toString(val_job_catogory));
		postValues.put("jb_industry_as_filter_p", Integer.toString(val_jb_industry_as_filter_p));
		postValues.put("job_role", Integer.toString(val_job_role));
		postValues.put("jb_role_as_filter_p", Integer.toString(val_jb_role_as_filter_p));
		
		// Year uses the position: 0 is the label, 1 and 2 are the two year strings.
		if(job_year.getSelectedItemPosition() == 0){
			postValues.put("jb_year", "");
		}else{
			postValues.put("jb_year", job_year.getSelectedItem().toString());
		}
		
		// Month and day compare the shown text with "Month" and "Day". Any other text, including a
		// prompt in another language, is sent as the value.
		if(job_month.getSelectedItem().toString().equals("Month")){
			postValues.put("jb_month", "");
		}else{
			postValues.put("jb_month", job_month.getSelectedItem().toString());
		}
		
		if(job_day.getSelectedItem().toString().equals("Day")){
			postValues.put("jb_day", "");
		}else{
			postValues.put("jb_day", job_day.getSelectedItem().toString());
		}
		

		// The counter rule from onItemSelected decides whether these optional fields carry a value
		// or go out empty.
		if(req_job_timing< 2){
			postValues.put("job_timing", "");
		}else{
			postValues.put("job_timing", Integer.toString(val_job_timing));
		}
		
		if(req_job_option < 2){
			postValues.put("job_option", "");
		}else{
			postValues.put("job_option", Integer.toString(val_job_option));
		}
		
		if(req_salary_range < 2){
			postValues.put("salary_range", "");			
		}else{
			postValues.put("salary_range", Integer.toString(val_salary_range));
		}
		

		if(req_job_manages_others < 2){
			postValues.put("job_manages_others", "");
		}else{
			postValues.put("job_manages_others", Integer.toString(val_job_manages_others));
		}
		
		
		
		// Optional text fields go out trimmed, exactly as typed. This method does no numeric or
		// min/max check, so a minimum above the maximum is sent unchanged.
		if(getText(job_number_of_vacancies).length() == 0){
			postValues.put("job_number_of_vacancies", "");
		}else{
			postValues.put("job_number_of_vacancies", getText(job_number_of_vacancies));
		}
		
		
		
		postValues.put("jb_skills", getText(jb_skills));
		
		postValues.put("job_level", Integer.toString(val_job_level));
		
		
		if(getText(jb_min_work_experience).length() == 0){
			postValues.put("jb_min_work_experience", "");
		}else{
			postValues.put("jb_min_work_experience", getText(jb_min_work_experience));
		}
		
		
		if(getText(jb_max_work_experience).length() == 0){
			postValues.put("jb_max_work_experience", "");
		}else{
			postValues.put("jb_max_work_experience", getText(jb_max_work_experience));
		}
	
		// Sent as 1 on every submit; no toggle controls it.
		postValues.put("jb_work_experience_as_filter_p", "1");
		
		
		// Position 0 is the prompt in any language; no position at all means the countries have
		// not arrived. When nothing is chosen this field sends a single space, unlike the other
		// fields, which send an empty string.
		if(jb_residence_iso.getSelectedItemPosition() <= 0){
			postValues.put("jb_residence_iso", " ");
		}else{
			postValues.put("jb_residence_iso", getISO(jb_residence_iso.getSelectedItem().toString(), true));
		}

		postValues.put("jb_residence_iso_as_filter_p", Integer.toString(val_jb_residence_iso_as_filter_p));
		
		
		
		
		// Gender follows the same counter rule, so a screen whose gender callback fired only once
		// sends an empty gender.
		if(req_jb_gender < 2){
			postValues.put("jb_gender", "");
		}else{
			postValues.put("jb_gender", val_jb_gender);
		}
		
		
		postValues.put("jb_gender_as_filter_p", Integer.toString(val_jb_gender_as_filter_p));
		
		
			
		
		// As with residence: the prompt (select_citizen or select_nationality) or no countries yet.
		if(jb_citizen.getSelectedItemPosition() <= 0){
			postValues.put("jb_citizen", "");
		}else{
			postValues.put("jb_citizen", getISO(jb_citizen.getSelectedItem().toString(), true));
		}
		

		postValues.put("nationality_as_filter_p", Integer.toString(val_nationality_as_filter_p));
		
		
		// Free-text education is optional and sent trimmed; the degree spinner below is a separate
		// field.
		if(getText(jb_education).length() == 0){
			postValues.put("jb_education", "");
		}else{
			postValues.put("jb_education", getText(jb_education));
		}
		
	
		
		if(req_jb_min_educational_degree < 2){
			postValues.put("jb_min_educational_degree", "");
		}else{
			postValues.put("jb_min_educational_degree", Integer.toString(val_jb_min_educational_degree));
		}
		
		
		postValues.put("jb_min_educational_degree_as_filter_p", Integer.toString(val_jb_min_educational_degree_as_filter_p));
		
		
		
		if(getText(jb_min_age).length() == 0){
			postValues.put("jb_min_age", "");
		}else{
			postValues.put("jb_min_age", getText(jb_min_age));
		}
		
		
		if(getText(jb_max_age).length() == 0){
			postValues.put("jb_max_age", "");
		}else{
			postValues.put("jb_max_age", getText(jb_max_age));
		}
	
	
		postValues.put("jb_age_as_filter_p", Integer.toString(val_jb_age_as_filter_p));
		postValues.put("jb_auto_response_p", Integer.toString(val_jb_auto_response_p));
		// Taken from the last reported row of the auto-response spinner, whether or not the
		// auto-response toggle is on.
		postValues.put("auto_response_body", val_auto_response_body);
		postValues.put("show_contact", Integer.toString(val_show_contact));
		// Must run before the two radio values are read. When no contact option is checked it
		// leaves the previous value, starting from 0; an unchecked attachment group gives 0.
		checkRadioGroup();
		postValues.put("jb_submits_contact", Integer.toString(val_jb_submits_contact));
		postValues.put("attachment_type", Integer.toString(val_attachment_type));
		// The questionnaire sent is this fixed value, whatever row questionnaire_select shows.
		postValues.put("questionnaire_select", "69563");

		
		
        // Logs every field before validation, so failed attempts are logged too.
        for(Map.Entry<String, String> values : postValues.entrySet()) {
        	Log.d("mydebug", "Key: " + values.getKey() + " Value: "  + values.getValue());
        }
            
		
	
		
		// Request id 117 routes the reply to jobPostSuccessfull. progressMsg is set before
		// execute, so the progress text is in place when the request starts.
		if(validate()){
		
			BaytServiceManager b = new BaytServiceManager();
			b.progressMsg = "Job is Posting...";
			b.execute("/job/post/", 117, this, "POST", postValues);
			
		}else{			
			// Shown on every failed validation. When the location is missing, validate has already
			// shown the same text once, so it appears twice.
			Toast.makeText(getApplicationContext(), "Enter required Field", Toast.LENGTH_SHORT).show();
		}
	
	}
	
	
	
	/**
	 * Turns the checked radio ids into the numbers the server expects: contact 0 to 2 and
	 * attachment 2 to 5, or 0 when none is checked. These == comparisons only hold because both
	 * sides are compile-time string literals, which Java interns; building either string at runtime
	 * would stop every branch from matching.
	 */
	private void checkRadioGroup(){
		
		   int checkedRadioButton = jb_submits_contact_RG.getCheckedRadioButtonId();
		   String radioButtonSelected = "";
		   
           switch(checkedRadioButton) {
               case R.id.jb_submits_contact_option0:
                   radioButtonSelected = "jb_submits_contact_option0";
                   break;
               case R.id.jb_submits_contact_option1:
            	   radioButtonSelected = "jb_submits_contact_option1";
                   break;
               case R.id.jb_submits_contact_option2:
            	   radioButtonSelected = "jb_submits_contact_option2";                   
                   break;
               }
           
               if(radioButtonSelected == "jb_submits_contact_option0"){
            	   val_jb_submits_contact = 0;
               }else if(radioButtonSelected == "jb_submits_contact_option1"){
            	   val_jb_submits_contact = 1;
               }else if(radioButtonSelected == "jb_submits_contact_option2"){
            	   val_jb_submits_contact = 2;
               }
        
         
           
           
           int checkedRadioButton2 = attachment_type_RG.getCheckedRadioButtonId();
           String radioButtonSelected2 = "";
           
           switch(checkedRadioButton2) {
           // Each attachment option id maps to the number in its name, from option2 as 2 through
           // option5 as 5.
           case R.id.attachment_type_option2:
        	   radioButtonSelected2 = "attachment_type_option2";
			break;
           case R.id.attachment_type_option3:
        	   radioButtonSelected2 = "attachment_type_option3";
			break;
           case R.id.attachment_type_option4:
        	   radioButtonSelected2 = "attachment_type_option4";
			break;
			case R.id.attachment_type_option5:
	        	   radioButtonSelected2 = "attachment_type_option5";
				break;
           }
           
           if(radioButtonSelected2 == "attachment_type_option2"){
        	   val_attachment_type = 2;
           }else if(radioButtonSelected2 == "attachment_type_option3"){
        	   val_attachment_type = 3;
           }else if(radioButtonSelected2 == "attachment_type_option4"){
        	   val_attachment_type = 4;
           }else if(radioButtonSelected2 == "attachment_type_option5"){
        	   val_attachment_type = 5;
           }else{
        	   val_attachment_type = 0;
           }
      

	}
	
		
	
	
	
	
	
	
	
	
	// #######################################
	//Emplopyer Job Post Successful
	private void jobPostSuccessfull(String jsonRep){
		// Only tells the user and logs the reply. The screen stays open with the form still
		// filled.
		Toast.makeText(getApplicationContext(), "Job Post Successfully", Toast.LENGTH_LONG).show();
		Log.d("key: " , "Job Post Successfully " + jsonRep);		
	}
	

	/**
	 * Runs every check instead of stopping at the first, so all empty required text fields get
	 * their error mark in one pass. It returns true only when no check failed.
	 */
	private boolean validate() {
		 int count=0;
				if(getText(job_title).length() == 0){
					job_title.setError("Required");
					count++;
				}
				
				if(getText(job_description).length() == 0){
					job_description.setError("Required");
					count++;
				}
				
				// The limit is on the trimmed text. Example: 4001 characters adds one failure and
				// a toast, while exactly 4000 passes.
				if(getText(job_description).length() > 4000){
					Toast.makeText(getApplicationContext(), "Max 4000 character in Job description", Toast.LENGTH_LONG).show();
					count++;
				}
				
				if(getText(jb_skills).length() == 0){
					jb_skills.setError("Required");
					count++;
				}
			
					
					
				// The prompt (position 0) in any language, or no countries yet, fails the check.
				if(job_location.getSelectedItemPosition() <= 0){
					count++;
					Toast.makeText(getApplicationContext(), "Enter required Field", Toast.LENGTH_SHORT).show();
				}
		
				
				// Role and level must have been changed at least once (counter 2 or more). These
				// failures set no error mark; only the generic toast from submitJobForm is shown.
				if(req_job_role < 2){
					count++;
				}
				
				
				
				if(req_job_level < 2){
					count++;
				}
				

				if(count != 0){
					return false;
				}else{
					return true;
				}
				
	}
	
	
}
