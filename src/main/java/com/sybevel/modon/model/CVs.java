/*
 * Carries one CV's details and its view, search and application counts. The second constructor
 * fills them field by field from a JSON object, and the no-argument constructor leaves every field
 * at its Java default.
 */
package com.sybevel.modon.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CVs implements Serializable {
	private static final long serialVersionUID = 1593155816026336407L;
	
	public String cvTitle;
	public String cvHTML;
	public String lastUpdated;
	public int timesViewed;
	public int numTimesCVViewed;
	public int timesSearched;
	public int numTimesCVSearched;
	public int numApplications;
	public double cvSearchRatio;
	public int cvID;
	public boolean isDefault;
	
	public CVs(){}
	
	/**
	 * A key that is missing or JSON null falls back to "", 0 or false. If a value has the wrong
	 * type, the JSONException stops parsing there: the trace is printed, and that field and all
	 * later ones keep their Java defaults, so Strings can still be null.
	 */
	public CVs (JSONObject obj){
		try {
			if(!obj.isNull("title"))
				cvTitle = obj.getString("title");
			else
				cvTitle = "";
		
			if(!obj.isNull("cvHTML"))
				cvHTML = obj.getString("cvHTML");
			else
				cvHTML = "";
			
			if(!obj.isNull("lastUpdated"))
				lastUpdated = obj.getString("lastUpdated");
			else 
				lastUpdated = "";
			
			if(!obj.isNull("timesViewed"))
				timesViewed = obj.getInt("timesViewed");
			else
				timesViewed = 0;
			
			if(!obj.isNull("numTimesCVViewed"))
				numTimesCVViewed = obj.getInt("numTimesCVViewed");
			else
				numTimesCVViewed = 0;
			
			if(!obj.isNull("timesSearched"))
				timesSearched = obj.getInt("timesSearched");
			else
				timesSearched = 0;
			
			if(!obj.isNull("numTimesCVSearched"))
				numTimesCVSearched = obj.getInt("numTimesCVSearched");
			else
				numTimesCVSearched = 0;
			
			if(!obj.isNull("numApplications"))
				numApplications = obj.getInt("numApplications");
			else 
				numApplications = 0;
			
			if(!obj.isNull("cvSearchRatio"))
				cvSearchRatio = obj.getDouble("cvSearchRatio");
			else
				cvSearchRatio = 0;
			
			if(!obj.isNull("cvID"))
				cvID = obj.getInt("cvID");
			else 
				cvID = 0;
			
			if(!obj.isNull("isDefault"))
				isDefault = obj.getBoolean("isDefault");
			else 
				isDefault = false;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
