/*
 * Holds five on/off notification switches, two for job notices and three for CV activity, read
 * from a JSON object by key. It implements Serializable with a fixed serialVersionUID.
 */
package com.sybevel.modon.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Serializable{
		
	public Notification(){}
	
	/**
	 * A key that is missing or JSON null leaves its switch false. If getBoolean throws, the catch
	 * ends parsing, so that switch and all later ones keep Java's default of false.
	 */
	public Notification(JSONObject obj) {
		
		try {					
			
			if(!obj.isNull("jobRecommendedJobs")) {
				jobRecommendedJobs = obj.getBoolean("jobRecommendedJobs");
			}else {
				jobRecommendedJobs = false;
			}	
			
			if(!obj.isNull("jobSavedSearches")) {
				jobSavedSearches = obj.getBoolean("jobSavedSearches");
			}else {
				jobSavedSearches = false;
			}
			
			if(!obj.isNull("cvContactsRevealed")) {
				cvContactsRevealed = obj.getBoolean("cvContactsRevealed");
			}else {
				cvContactsRevealed = false;
			}
			
			if(!obj.isNull("cvViewed")) {
				cvViewed = obj.getBoolean("cvViewed");
			}else {
				cvViewed = false;
			}
			
			if(!obj.isNull("cvAppearedInSearches")) {
				cvAppearedInSearches = obj.getBoolean("cvAppearedInSearches");
			}else {
				cvAppearedInSearches = false;
			}			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	private static final long serialVersionUID = 5178933182136501185L;

	/**
	 * Job Notification Booleans
	 */
	public boolean jobRecommendedJobs;
	public boolean jobSavedSearches;
	
	/**
	 * CV Notification Booleans
	 */
	public boolean cvContactsRevealed;
	public boolean cvViewed;	
	public boolean cvAppearedInSearches;
}
