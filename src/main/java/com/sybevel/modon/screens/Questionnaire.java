/*
 * Builds and submits a job's questionnaire. onCreate applies the saved language, sets up the
 * action bar and requests the questions for the intent's job id with code 24. The reply fills
 * questDataList, and RenderForm adds one block per question to mainLayout: a radio group, a
 * checkbox list or a four-line text box, chosen by answerType. Each block stores its input view in
 * the question's answerView. Submitting reads those views back, posts a JSON answer array with
 * code 25, and the screen closes once that reply succeeds.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.QuestionnaireData;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questionnaire extends Activity implements IHttpRequester,View.OnClickListener  {

	private LinearLayout mainLayout;
	/**
	 * Null until a load reply parses; each load replaces it rather than appending.
	 */
	private ArrayList<QuestionnaireData> questDataList;
	/**
	 * Running question number for the labels; it advances only for answer types that are rendered.
	 */
	private int srNo;
	/**
	 * -1 when the intent carries no "jobId".
	 */
	private int JobId;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The preference is read again each time the screen comes back to the front.
		updateLangLocale();	
	}

	/**
	 * Reads "preferredLanguage" (default "en"), makes it the default Locale and pushes a new
	 * Configuration with it into the base resources, so resources loaded afterwards use that
	 * language.
	 */
	private void updateLangLocale(){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = sharedPreferences.getString("preferredLanguage", "en");
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before setContentView so the layout inflates under the chosen locale.
		updateLangLocale();
		
	    setContentView(R.layout.questionnaire);
	    
	    mainLayout = (LinearLayout) findViewById(R.id.questionnaire_layout);
	    
	    View actionbar =  findViewById(R.id.quest_actionbar);
		TextView act_title = (TextView)actionbar.findViewById(R.id.act_title);
		act_title.setText("Questionnaire");
		((TextView)actionbar.findViewById(R.id.editSavebtnText)).setVisibility(View.VISIBLE);
		((TextView)actionbar.findViewById(R.id.editSavebtnText)).setText("Submit");
		
		actionbar.findViewById(R.id.editSavebtn).setOnClickListener(this);
		(actionbar.findViewById(R.id.backtoHomeBtn)).setVisibility(View.VISIBLE);
		(actionbar.findViewById(R.id.backtoHomeBtn)).setOnClickListener(this);
		(actionbar.findViewById(R.id.backButton)).setOnClickListener(this);
		
		Intent intent = getIntent();
		JobId = intent.getIntExtra("jobId", -1);
		
        BaytServiceManager task = new BaytServiceManager();
        task.showProgress = true;
        
        // For example, jobId 42 gives "/questionnaire/view/42/", and a missing extra gives
        // "/questionnaire/view/-1/".
        String reqUrl = "/questionnaire/view/$job_id/".replace("$job_id", Integer.toString(JobId));
        
        task.execute(reqUrl, 24, this ,"GET",null);
        
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.backtoHomeBtn:				
		
				// This screen is not finished here. If Home is already in the task, CLEAR_TOP
				// removes the screens above it, including this one.
				Intent i = new Intent(this, Home.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
							
				break;
				
			case R.id.backButton:
				onBackPressed();				
				break;
				
			case R.id.editSavebtn:
				
				SubmitQuestionnaire();
				break;
		}
	}
	
	private void SubmitQuestionnaire(){
		
		// Nothing to send while the questions have not loaded (the load failed or is still running).
		if (questDataList == null)
			return;
		
		try {
			
			JSONArray arrayAns = new JSONArray();
			
			for (QuestionnaireData q : questDataList) {
				
				// Radio questions with nothing selected are left out of the array.
				if(q.answerType == 1){//radiobutton
					
					if(q.answerView != null){
						RadioGroup rg = (RadioGroup) q.answerView;
						if (rg.getCheckedRadioButtonId() >= 0) {
							
			                // The checked id resolves to the button, whose tag holds the choiceId
			                // set in AddRadioButtonLayout; the Integer cast relies on that tag.
			                RadioButton rb =  (RadioButton) findViewById(rg.getCheckedRadioButtonId());
			                int ansId = (Integer) rb.getTag();
			                
							JSONObject j = new JSONObject();
							j.put("questionId", q.questionId);
							j.put("answer", ansId);
							
			                arrayAns.put(j);
			                
		                }
					}
				}
				else if(q.answerType == 2){//checkbox
					
					if(q.answerView != null){
						
						LinearLayout ll = (LinearLayout) q.answerView;
						int maxCB = ll.getChildCount();
						
						// Checkbox questions are always sent, with an empty array when nothing is
						// checked; for example, choices 3 and 7 checked give "answer":[3,7].
						JSONArray arrayChecked = new JSONArray(); 
						
		                // answerView holds only checkboxes, and the instanceof check would skip
		                // any other child.
		                for (int i = 0; i < maxCB; i++) {
		                	
		                	if (ll.getChildAt(i) instanceof CheckBox) {
		                		
		                		CheckBox cb = (CheckBox) ll.getChildAt(i);

		                		if (cb.isChecked()) {
		                			arrayChecked.put((Integer) cb.getTag());
		                		} 
		                	}
		                }
		                
		                JSONObject j = new JSONObject();
						j.put("questionId", q.questionId);
						j.put("answer", arrayChecked);
						
		                arrayAns.put(j);
					}					
				}
				else if(q.answerType == 3){//edittext
										
					// Text questions are always sent, even when the box is empty.
					if(q.answerView != null){
						EditText et = (EditText) q.answerView;
						
						JSONObject j = new JSONObject();
						j.put("questionId", q.questionId);
						j.put("answer", et.getText());
						
		                arrayAns.put(j);
					}
				}
			}
			
			Map<String,String> postValues = new HashMap<String,String>();
            
	        // The whole array travels as one string field, for example
	        // [{"questionId":5,"answer":2},{"questionId":6,"answer":[3,7]}].
	        String postData = arrayAns.toString();
			
			postValues.put("answersObj", postData);
			
	       
			BaytServiceManager task = new BaytServiceManager();
			task.showProgress = true;
			task.progressMsg = "Submitting Questionnaire ...";
			
			String url = "/questionnaire/submit/$job_id/".replace("$job_id", Integer.toString(JobId));
	        
			// A successful reply for code 25 closes the screen; onRequestFailure does nothing, so
			// on failure the form stays as it is.
			task.execute(url,25, this,"POST",postValues);
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		
		System.out.println("Questionnaire onRequest Success " + jsonRep + " request_code " + request_code);
		
		switch(request_code){
		
				case 24 : //Load questionnaire
					
					try {
						if(jsonRep != null && jsonRep != "")
						{	
							JSONObject jsonObj = new JSONObject(jsonRep);
									
								if(jsonObj.getJSONArray("questionnaireQuestions") != null){
									
									JSONArray questionnaireQuestions = jsonObj.getJSONArray("questionnaireQuestions");
									
									// Questions whose questionId is 0 are dropped.
									questDataList = new ArrayList<QuestionnaireData>();
									
									for(int i =0; i < questionnaireQuestions.length(); i++){
										QuestionnaireData quest = new QuestionnaireData(questionnaireQuestions.getJSONObject(i));
										if(quest.questionId != 0)
											questDataList.add(quest);
									}
								}						
						}
						
						// If the array is missing, getJSONArray throws and the exception is
						// caught, so no form is drawn and questDataList keeps any earlier value.
						if (questDataList != null)
							RenderForm();
					} catch (JSONException e) {
						System.out.println("JobDetail JSONException: " + e.toString());
					}
					
					break;
		
					
				case 25 : //SubmitQuestionnaire
					
					// Closes on any successful reply, whatever the body contains.
					Questionnaire.this.finish();
					break;
		}
	}
	
	/**
	 * An unknown answerType gets no block and does not advance srNo, so numbering stays
	 * consecutive: questions of types 1, 4 and 3 are labelled 1 and 2.
	 */
	private void RenderForm(){
			
		srNo = 1;
		
		for (QuestionnaireData questData : questDataList) {
			
			if(questData.answerType == 1){//Add radio button
				AddRadioButtonLayout(questData);
				srNo++;
			}
			else if(questData.answerType == 2){//Add Check Box
				AddCheckBoxLayout(questData);
				srNo++;
			}
			else if(questData.answerType == 3){//Add free text
				AddFreeTextLayout(questData);
				srNo++;
			}
		}
	}
	
	/**
	 * SubmitQuestionnaire reads back the choiceId kept in each checkbox tag. answerView is the
	 * inner list of boxes, not the outer block that also holds the label.
	 */
	private void AddCheckBoxLayout(QuestionnaireData quest){
		
		 LinearLayout layout = new LinearLayout(this);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.setPadding(10, 10, 10, 5);
		 
		 TextView tv = new TextView(this);
		 tv.setText(Integer.toString(srNo) + ". " + quest.questionText);
		 tv.setPadding(5, 0, 5, 5);
		 tv.setTextColor(Color.BLACK);
		 tv.setTextSize(14);
		 layout.addView(tv);
		 
	     LinearLayout checkboxLayout = new LinearLayout(this);
	     checkboxLayout.setOrientation(LinearLayout.VERTICAL);
	     
	     for (QuestionnaireData.AnswerChoices ansChoice : quest.choicesList) {
	    	 
		     CheckBox cb = new CheckBox(this);
		     cb.setText(ansChoice.choiceText);
		     cb.setTag(ansChoice.choiceId);
		     cb.setTextColor(Color.GRAY);
		     cb.setTextSize(12);
		     
		     checkboxLayout.addView(cb);
	     }
	     
	     layout.addView(checkboxLayout);
	     
	     quest.answerView = checkboxLayout;
	     
	     mainLayout.addView(layout);
	}
	
	private void AddRadioButtonLayout(QuestionnaireData quest){
		
		 LinearLayout layout = new LinearLayout(this);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.setPadding(10, 5, 10, 5);
		 
		 TextView tv = new TextView(this);
		 tv.setText(Integer.toString(srNo) + ". " + quest.questionText);
		 tv.setPadding(5, 0, 5, 5);
		 tv.setTextColor(Color.BLACK);
		 tv.setTextSize(14);
		 layout.addView(tv);
 
		 // The RadioGroup allows only one checked button at a time; each button's tag carries its
		 // choiceId for submission.
		 RadioGroup rg = new RadioGroup(this); 
		 rg.setOrientation(LinearLayout.VERTICAL);
		 
		 for (QuestionnaireData.AnswerChoices ansChoice : quest.choicesList) {
			 
			 RadioButton rb = new RadioButton(this);
		     rb.setText(ansChoice.choiceText);
		     rb.setTag(ansChoice.choiceId);
		     rb.setTextColor(Color.GRAY);
		     rb.setTextSize(12);
		     rg.addView(rb);
		 }		  
	    
		 layout.addView(rg);	    	     
		 quest.answerView = rg;
	     mainLayout.addView(layout);
	}
	
	/**
	 * A fixed four-line box with text starting at the top left; the Scroller and the scroll bar
	 * let longer answers scroll inside it.
	 */
	private void AddFreeTextLayout(QuestionnaireData quest){
		
		 LinearLayout layout = new LinearLayout(this);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.setPadding(10, 5, 10, 5);		 
		 
		 TextView tv = new TextView(this);
		 tv.setText(Integer.toString(srNo) + ". " + quest.questionText);
		 tv.setPadding(5, 0, 5, 5);
		 tv.setTextColor(Color.BLACK);
		 tv.setTextSize(14);
		 layout.addView(tv);
		 
	      EditText et = new EditText(this);
	      et.setSingleLine(false);
	      et.setLines(4);
	      et.setMaxLines(4);
	      et.setGravity(Gravity.TOP | Gravity.LEFT);
	      et.setScroller(new Scroller(this));
	      et.setVerticalScrollBarEnabled(true);
	      layout.addView(et);
	      
	     quest.answerView = et;
	    
	     mainLayout.addView(layout);
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		
	}
}
