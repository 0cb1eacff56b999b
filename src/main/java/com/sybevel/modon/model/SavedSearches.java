/*
 * Holds one saved search alert read from JSON: name, search key, region, last run date, alert id
 * and result counts. It implements Serializable with a fixed serialVersionUID.
 */
package com.sybevel.modon.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedSearches implements Serializable {
	
	private static final long serialVersionUID = -5250918815318649216L;
	public SavedSearches(){}
	
	/**
	 * Missing or null string keys become "", and numeric keys become 0. The JSON key lastRunOnDate
	 * fills lastRunDate. A JSONException, for example a non-numeric alertID, ends parsing and
	 * leaves later fields at Java defaults (null strings, 0).
	 */
	public SavedSearches(JSONObject searchObj) {
		try {			
			if(!searchObj.isNull("alertName"))
				alertName = searchObj.getString("alertName");
			else
				alertName = "";
			
			
			if(!searchObj.isNull("searchKey"))
				searchKey = searchObj.getString("searchKey");
			else
				searchKey = "";
			
			
			if(!searchObj.isNull("region"))
				region = searchObj.getString("region");
			else
				region = "";
			
			
			if(!searchObj.isNull("lastRunOnDate"))
				lastRunDate = searchObj.getString("lastRunOnDate");
			else
				lastRunDate = "";
			
			if(!searchObj.isNull("alertID"))
				alertID = searchObj.getInt("alertID");
			else
				alertID = 0;
			
			if(!searchObj.isNull("totalResults"))
				totalResults = searchObj.getInt("totalResults");
			else
				totalResults = 0;
			
			// totalResults and newResults are read independently; nothing relates one to the
			// other.
			if(!searchObj.isNull("newResults"))
				newResults = searchObj.getInt("newResults");
			else
				newResults = 0;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String alertName;
	public String searchKey;
	public String region;
	public String lastRunDate;
	public int alertID;
	public int totalResults;
	public int newResults;	
}
