/*
 * Collects CV search filters from text fields and spinners, posts them, then opens CVList with the
 * raw reply. onCreate picks the layout by language and wires the buttons. It fills the residence
 * and nationality spinners from AppModel's countries, or asks for the countries and fills the
 * spinners when code 27 arrives, and requests the special-needs, operator and gender lists under
 * code 119. Spinner choices reach the val_ and req_ fields through onItemSelected. SearchCV reads
 * those fields and the views at submit time and posts under code 118, whose success hands the JSON
 * to CVList.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.employer.model.JobGender;
import com.sybevel.modon.employer.model.SpecialNeeds;
import com.sybevel.modon.employer.model.keywordOperator;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own selection listener for the four dynamic spinners; the location spinners get
 * separate listeners.
 */
public class SearchCv extends Activity implements IHttpRequester,
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	Spinner keyword_operator, special_needs, gender, jb_title_operator, residence,
			nationality;
	/**
	 * min_wrok_exp and max_wrok_exp are read raw, untrimmed, into the experience URL parameter.
	 */
	EditText keyword, jb_title, major, min_wrok_exp, max_wrok_exp;
	ImageView btnCancel;
	Button btnSubmit;
	/**
	 * Instances used to parse the JSON arrays and to create their inner adapter classes in
	 * fill_dropdowns.
	 */
	SpecialNeeds sp;
	keywordOperator ko;
	JobGender jobg;
	private String val_gender;

	// Spinner selection counts; a value is only sent after at least two selections
	int req_keyword_operator = 0, req_jb_title_operator = 0,
	req_special_needs = 0, req_gender = 0;

	/**
	 * Tag values of the latest selection, parsed as ints; val_gender keeps its tag as a string.
	 */
	int val_keyword_operator, val_jb_title_operator, val_special_needs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both layouts must define the same view ids, since the lookups below are shared.
		if(AppModel.getAppModel().preferredLanguage.equals("en")){
			setContentView(R.layout.search_cvs);
        }else{
        	setContentView(R.layout.ar_search_cvs);
        }

		// Keeps the soft keyboard hidden when the form opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		keyword = (EditText) findViewById(R.id.keyword);
		jb_title = (EditText) findViewById(R.id.jb_title);
		major = (EditText) findViewById(R.id.major);
		min_wrok_exp = (EditText) findViewById(R.id.min_wrok_exp);
		max_wrok_exp = (EditText) findViewById(R.id.max_wrok_exp);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		keyword_operator = (Spinner) findViewById(R.id.keyword_operator);
		jb_title_operator = (Spinner) findViewById(R.id.jb_title_operator);
		special_needs = (Spinner) findViewById(R.id.special_needs);
		gender = (Spinner) findViewById(R.id.gender);
		residence = (Spinner) findViewById(R.id.residence);
		nationality = (Spinner) findViewById(R.id.nationality);

		btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Home.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// finish runs before startActivity so this form does not stay in the back stack.
				finish();
				startActivity(in);
			}
		});

		Button back = (Button) findViewById(R.id.btn_take_picture);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		// Tapping the search area and the submit button both run SearchCV.
		LinearLayout search_area = (LinearLayout) findViewById(R.id.search_area);
		search_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			SearchCV();
							
			}

		});

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchCV();

			}
		});

		// Location spinners come from cached countries when present; the other four fill only
		// after the code-119 reply.
		fill_location_dropdowns();
		fill_all_dropdowns();
	}

	/**
	 * Every filter key is always sent. An empty string means no filter on that field. Residence and
	 * nationality count as unset on their prompt (position 0) in any language, and before the
	 * countries have arrived (no item at all).
	 */
	private void SearchCV() {
		Map<String, String> postValues = new HashMap<String, String>();

		if (getText(keyword).length() == 0) {
			postValues.put("keyword", "");
		} else {
			postValues.put("keyword", getText(keyword));
		}

		// A Spinner usually reports its first item once by itself when laid out, so the count
		// reaches 1 without the user; a later user pick makes it 2 and the value is sent.
		if (req_keyword_operator < 2) {
			postValues.put("keyword_operator", "");
		} else {
			postValues.put("keyword_operator",
					Integer.toString(val_keyword_operator));
		}

		if (residence.getSelectedItemPosition() <= 0) {
			postValues.put("residence", "");
		} else {
			// getISO turns the chosen display name into the code held by AppModel's countries.
			postValues.put("residence", getISO(residence.getSelectedItem()
					.toString(), true));
		}

		if (nationality.getSelectedItemPosition() <= 0) {
			postValues.put("nationality", "");
		} else {
			postValues.put("nationality", getISO(nationality.getSelectedItem()
					.toString(), true));
		}

		if (getText(jb_title).length() == 0) {
			postValues.put("jb_title", "");
		} else {
			postValues.put("jb_title", getText(jb_title));
		}

		if (req_jb_title_operator < 2) {
			postValues.put("jb_title_operator", "");
		} else {
			postValues.put("jb_title_operator",
					Integer.toString(val_jb_title_operator));
		}

		if (req_gender < 2) {
			postValues.put("gender", "");
		} else {
			postValues.put("gender", val_gender);
		}

		if (req_special_needs < 2) {
			postValues.put("special_needs", "");
		} else {
			postValues.put("special_needs",
					Integer.toString(val_special_needs));
		}

		// Results always start at page 1.
		postValues.put("page", "1");

		for (Map.Entry<String, String> values : postValues.entrySet()) {
			Log.d("mydebug", "Key: " + values.getKey() + " Value: "
					+ values.getValue());
		}
		
		// Experience travels in the URL as "min,max", not in the map: 2 and 5 give "2,5", which
		// Uri.encode turns into "2%2C5"; with both fields blank it is just ",".
		String exp = min_wrok_exp.getText().toString() + "," + max_wrok_exp.getText().toString();
		String mjr = major.getText().toString();
		
		String link = "/emp/cv/search/?years_of_experience="+Uri.encode(exp)+"&major="+Uri.encode(mjr);
		Log.d("ImiTAG",link);

		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "CV Seraching...";
		// Code 118 routes the reply to cvSearchSuccessfull through onRequestSuccess.
		task.execute(link, 118, SearchCv.this,
				"POST", postValues);

	}

	/**
	 * Applies the same field rules as SearchCV but sends no request, passing the values as extras
	 * to CvsListNew with tag search_cv; experience and major are not among them.
	 */
	private void StartNewActivity() {
		Intent in = new Intent(getApplicationContext(), CvsListNew.class);

		if (getText(keyword).length() == 0) {
			in.putExtra("keyword", "");
		} else {
			in.putExtra("keyword", getText(keyword));
		}

		if (req_keyword_operator < 2) {
			in.putExtra("keyword_operator", "");
		} else {
			in.putExtra("keyword_operator",
					Integer.toString(val_keyword_operator));
		}

		if (residence.getSelectedItemPosition() <= 0) {
			in.putExtra("residence", "");
		} else {
			in.putExtra("residence", getISO(residence.getSelectedItem()
					.toString(), true));
		}

		if (nationality.getSelectedItemPosition() <= 0) {
			in.putExtra("nationality", "");
		} else {
			in.putExtra("nationality", getISO(nationality.getSelectedItem()
					.toString(), true));
		}

		if (getText(jb_title).length() == 0) {
			in.putExtra("jb_title", "");
		} else {
			in.putExtra("jb_title", getText(jb_title));
		}

		if (req_jb_title_operator < 2) {
			in.putExtra("jb_title_operator", "");
		} else {
			in.putExtra("jb_title_operator",
					Integer.toString(val_jb_title_operator));
		}

		if (req_gender < 2) {
			in.putExtra("gender", "");
		} else {
			in.putExtra("gender", val_gender);
		}

		if (req_special_needs < 2) {
			in.putExtra("special_needs", "");
		} else {
			in.putExtra("special_needs",
					Integer.toString(val_special_needs));
		}

		in.putExtra("tag", "search_cv");
		startActivity(in);

	}

	private void cvSearchSuccessfull(String json) {
		Log.d("key: ", "CV search Successfully " + json);
		// CVList receives the whole response text and the tag "search_cv".
		Intent in = new Intent(SearchCv.this, CVList.class);
		in.putExtra("json", json);
		in.putExtra("tag", "search_cv");
		startActivity(in);
	}

	@Override
	public void onRequestSuccess(String json, int code) {
		switch (code) {
		case 118:
			cvSearchSuccessfull(json);
			break;

		case 119:

			try {
				// Only a non-null reply is parsed; a JSONException is printed and leaves any
				// spinner not yet reached without its adapter.
				if (json != null && json != "") {

					fill_dropdowns(json);
				}
			} catch (JSONException e) {
				System.out.print(e.getMessage());
			}
			break;
			// Country-list reply; builds both location spinners the same way
			// fill_location_dropdowns does when the countries are cached.
			case 27:
				
				ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
				// The prompt goes in at index 0, which is why SearchCV treats position 0 as no
				// filter.
				list.add(0, Farsi.Convert(getString(R.string.select_residence)));
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				residence.setAdapter(dataAdapter);
				
				ArrayList<String> list2 = AppModel.getAppModel().countries.GetCountryList();
				list2.add(0, Farsi.Convert(getString(R.string.select_nationality)));
				ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, list2);
				dataAdapter2
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				nationality.setAdapter(dataAdapter2);
				
				
				// The residence listener does nothing; the choice is read from the spinner when
				// SearchCV runs.
				residence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				break;

		default:
			break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		Log.d("key: ", "CV search UnSuccessfull ");
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View element,
			int position, long id) {

		// The selected row view's tag is the value later sent for that option.
		Log.d("mydebug", "Spinner Value is: " + element.getTag());

		// Only the four dynamic spinners are registered with this listener; other ids fall
		// through.
		switch (spinner.getId()) {

		case R.id.gender:

			val_gender = (String) element.getTag();
			req_gender++;

			break;

		case R.id.keyword_operator:

			// A tag that is not a number makes parseInt throw NumberFormatException here.
			val_keyword_operator = Integer.parseInt((String) element.getTag());
			req_keyword_operator++;

			break;

		case R.id.jb_title_operator:

			val_jb_title_operator = Integer
					.parseInt((String) element.getTag());
			req_jb_title_operator++;

			break;

			case R.id.special_needs:

			val_special_needs = Integer.parseInt((String) element.getTag());
			req_special_needs++;

			break;
		
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View v) {
	}

	// Fill Dropwodwns

	private void fill_all_dropdowns() {
		// The models exist before the request is sent so fill_dropdowns can use them when the
		// reply arrives.
		sp = new SpecialNeeds();
		ko = new keywordOperator();
		jobg = new JobGender();
		BaytServiceManager task = new BaytServiceManager();
		// One GET returns all three lists under "dynamicList"; code 119 sends it to
		// fill_dropdowns.
		task.execute("/dynamic_list/?items_list=special_needs,operator,gender",
				119, SearchCv.this, "GET", null);
	}

	private void fill_dropdowns(String jsonRep) throws JSONException {

		// A missing "dynamicList" or list key throws, so the spinners after that point keep no
		// adapter.
		JSONObject jsonObj = new JSONObject(jsonRep);
		JSONArray json_special_needs = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("special_needs");

		// An empty array leaves the spinner without an adapter, but its listener is still
		// attached.
		if (json_special_needs.length() > 0) {
			List<SpecialNeeds> data = sp.getSpecialNeeds(json_special_needs);
			special_needs.setAdapter(sp.new SpecialNeedsAdapter(data, this));
		}

		special_needs.setOnItemSelectedListener(this);

		JSONArray json_keyword_operator = jsonObj
				.getJSONObject("dynamicList").getJSONArray("operator");

		if (json_keyword_operator.length() > 0) {
			List<keywordOperator> data = ko
					.getkeywordOperator(json_keyword_operator);
			keyword_operator.setAdapter(ko.new keywordOperatorAdapter(data,
					this));
		}

		keyword_operator.setOnItemSelectedListener(this);

		JSONArray json_jb_gender = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("gender");

		if (json_jb_gender.length() > 0) {
			List<JobGender> data = jobg.getJobGender(json_jb_gender);
			gender.setAdapter(jobg.new JobGenderAdapter(data, this));
		}

		gender.setOnItemSelectedListener(this);

		// Both operator spinners are built from the same "operator" array, each with its own
		// adapter.
		JSONArray json_jb_title_operator = jsonObj.getJSONObject("dynamicList")
				.getJSONArray("operator");

		if (json_jb_title_operator.length() > 0) {
			List<keywordOperator> data = ko
					.getkeywordOperator(json_jb_title_operator);
			jb_title_operator.setAdapter(ko.new keywordOperatorAdapter(data,
					this));
		}

		jb_title_operator.setOnItemSelectedListener(this);

	}
	
	private void fill_location_dropdowns() {
		// Uses the cached countries when there is at least one; otherwise asks for them, and the
		// spinners are built when the code-27 reply arrives.
		if (AppModel.getAppModel().countries != null && AppModel.getAppModel().countries.GetCountryList().size() > 0) {
			ArrayList<String> list = AppModel.getAppModel().countries.GetCountryList();
			list.add(0, Farsi.Convert(getString(R.string.select_residence)));
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			residence.setAdapter(dataAdapter);
			
			ArrayList<String> list2 = AppModel.getAppModel().countries.GetCountryList();
			list2.add(0, Farsi.Convert(getString(R.string.select_nationality)));
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, list2);
			dataAdapter2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			nationality.setAdapter(dataAdapter2);
			
			
			residence.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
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
	 * Trims the text, so whitespace-only input counts as empty.
	 */
	private String getText(EditText et) {
		String tmp = et.getText().toString().trim();
		if (tmp.length() > 0) {
			return tmp;
		} else {
			return "";
		}
	}
	
	/**
	 * An empty name, or is_country false, gives ""; otherwise the code comes from AppModel's
	 * countries.
	 */
	private String getISO(String cc, Boolean is_country) {
		if (cc.length() > 0) {
			return is_country ? AppModel.getAppModel().countries
					.GetISO(cc) : "";
		} else {
			return "";
		}
	}

}
