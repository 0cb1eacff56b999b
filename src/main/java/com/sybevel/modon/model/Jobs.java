/*
 * Holds one job listing, or an ad slot among listings. The JSON constructor copies each field,
 * defaulting missing or null keys to "", 0 or false, then asks the SocialMedia singleton how many
 * friends work at the company. RefreshFriendsCount repeats that lookup later.
 */
package com.sybevel.modon.model;

import com.sybevel.modon.common.SocialMedia;
import com.google.ads.AdView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Jobs implements Serializable {
	private static final long serialVersionUID = 3243137432698035676L;	
	public int jobID;
	public String jobTitle;
	public int otherApplicationsCount;
	public int viewedApplications;
	public boolean isMyApplicationViewed;
	public String companyName;
	public String region;
	public String jobDescription;
	public String postedOnDate;
	public String appliedDate;
	public String companyLogo;
	public byte[] companyLogoImg;
	public String jobStatus;
	public boolean alreadyApplied;
	public boolean webApplyOnly;
	/**
	 * Set only by the AdView constructor; jobs built from JSON leave it null.
	 */
	public AdView adView;

	/**
	 * Starts at 0 in both constructors and is replaced by the SocialMedia lookup only for jobs
	 * built from JSON.
	 */
	public int friendsWorking;	
	public int myCvRank;	
	public int cvRelevance;
	public int questionnaireStatus;
	public boolean tempAdStatus;
	public int highlightStatus;
	public boolean IsExternal; // true = external job, false = internal job
	public String  ExternalUrl;  // if IsExternal, this will be a link to the external job

	public boolean hasTranslation; // whether title/description have a translation

	/** Constructor when AdView is passed */
	public Jobs(AdView v){
		friendsWorking = 0;		
		this.adView = v;
		this.jobID = -1;
		this.hasTranslation = false;
	}
	
	/**
	 * Keys mostly match the field names, except "postedOn" to postedOnDate, "appliedOnDate" to
	 * appliedDate and "isExternal" to IsExternal, which is true only when that value as a string
	 * equals "1". A wrong-typed value ends parsing with a printed trace, and later fields keep
	 * Java defaults.
	 */
	public Jobs(JSONObject obj){
        friendsWorking = 0;
		try {
			if(!obj.isNull("jobTitle"))
				jobTitle = obj.getString("jobTitle");
			else
				jobTitle = "";

			if(!obj.isNull("companyName"))
				companyName = obj.getString("companyName");
			else
				companyName = "";

			if(!obj.isNull("region"))
				region = obj.getString("region");
			else
				region = "";				
			
			if(!obj.isNull("jobDescription"))
				jobDescription = obj.getString("jobDescription");
			else
				jobDescription = "";

			if(!obj.isNull("postedOn"))
				postedOnDate = obj.getString("postedOn");
			else
				postedOnDate = "";

			if(!obj.isNull("appliedOnDate"))
				appliedDate = obj.getString("appliedOnDate");
			else
				appliedDate = "";

			if(!obj.isNull("companyLogo"))
				companyLogo = obj.getString("companyLogo");
			else
				companyLogo = "";

			if(!obj.isNull("jobStatus"))
				jobStatus = obj.getString("jobStatus");
			else
				jobStatus = "";

			if(!obj.isNull("alreadyApplied"))
				alreadyApplied = obj.getBoolean("alreadyApplied");
			else
				alreadyApplied = false;

			if(!obj.isNull("webApplyOnly"))
				webApplyOnly = obj.getBoolean("webApplyOnly");
			else
				webApplyOnly = false;

			if(!obj.isNull("jobID"))
				jobID = obj.getInt("jobID");
			else
				jobID = 0;

			if(!obj.isNull("otherApplicationsCount"))
				otherApplicationsCount = obj.getInt("otherApplicationsCount");
			else
				otherApplicationsCount = 0;

			if(!obj.isNull("viewedApplications"))
				viewedApplications = obj.getInt("viewedApplications");
			else
				viewedApplications = 0;		

			if(!obj.isNull("isMyApplicationViewed"))
				isMyApplicationViewed = obj.getBoolean("isMyApplicationViewed");
			else
				isMyApplicationViewed = false;

			if(!obj.isNull("myCvRank"))
				myCvRank = obj.getInt("myCvRank");
			else
				myCvRank = 0;		

			if(!obj.isNull("cvRelevance"))
				cvRelevance = obj.getInt("cvRelevance");
			else
				cvRelevance = 0;

			if(!obj.isNull("questionnaireStatus"))
				questionnaireStatus = obj.getInt("questionnaireStatus");
			else
				questionnaireStatus = 0;
			
			if(!obj.isNull("highlightStatus"))
				highlightStatus = obj.getInt("highlightStatus");
			else
				highlightStatus = 0;

			
			//------------------------------ External Jobs
			
			if( !obj.isNull("isExternal" ) )
				IsExternal = obj.getString("isExternal" ).equals( "1" );
			else
				IsExternal = false;	
			
			//--------------------------------------------------------------------------------------------------
			
			if(!obj.isNull("hasTranslation"))
				this.hasTranslation = obj.getBoolean("hasTranslation");
			else
				this.hasTranslation = false;
			
			// Read whatever IsExternal is; a missing or null key gives "".
			if(!obj.isNull("ExternalUrl"))
				ExternalUrl = obj.getString("ExternalUrl");
			else
				ExternalUrl = "";
			
		} catch (JSONException e) {
			e.printStackTrace();
            }
		// Runs even after a JSONException, so companyName may still be null here if parsing
		// stopped before it.
		friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(companyName);
        }
	    
	/**
	 * Queries the SocialMedia singleton again with the current companyName, so the count reflects
	 * what that object reports now.
	 */
	public void RefreshFriendsCount(){
		friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(companyName);
        }
	
}
