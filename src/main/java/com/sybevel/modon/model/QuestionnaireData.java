/*
 * Parses one questionnaire question from JSON, with its answer choices as AnswerChoices objects.
 * It also has userAnswer and answerView fields, which the constructor leaves unset.
 */
package com.sybevel.modon.model;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireData {

	public int questionId;
	public String questionText;
	public int answerType;
	public ArrayList<AnswerChoices> choicesList = new ArrayList<AnswerChoices>();
	public String userAnswer;
	public View answerView;
	
	/**
	 * Missing or null keys become -1 for numbers and "" for text. A JSONException is printed and
	 * ends parsing, so only the fields set before it keep values.
	 */
	public QuestionnaireData(JSONObject o) {
		
		try {
			
			if(!o.isNull("questionId")) {
				questionId = o.getInt("questionId");
			}
			else {
				questionId = -1;
			}
			
			if(!o.isNull("questionText")) {
				questionText = o.getString("questionText");
			}
			else {
				questionText = "";
			}
			
			if(!o.isNull("answerType")) {
				answerType = o.getInt("answerType");
			}
			else {
				answerType = -1;
			}
			
			// For answer type 3 the choice list is skipped and choicesList stays empty. Any other
			// type, including the -1 default, reads answerChoices.
			if(answerType != 3) {
			
				if(o.getJSONArray("answerChoices") != null) {
					JSONArray arr = o.getJSONArray("answerChoices");
					for(int i=0; i<arr.length(); i++) {
						JSONObject jo = arr.getJSONObject(i);
						
						// Empty choice objects are dropped, so indexes in choicesList can differ
						// from positions in the JSON array.
						if(jo.length() >0)
							choicesList.add(new AnswerChoices(jo));
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}
		
	public class AnswerChoices{			
		
		public int choiceId;
		public String choiceText;
		
		/**
		 * A missing or null id becomes -1, and missing text becomes "".
		 */
		public AnswerChoices(JSONObject o) {
			try {
				
				if(!o.isNull("id")) {
					choiceId = o.getInt("id");
				}
				else {
					choiceId = -1;
				}
				
				if(!o.isNull("text")) {
					choiceText = o.getString("text");
				}
				else {
					choiceText = "";
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
