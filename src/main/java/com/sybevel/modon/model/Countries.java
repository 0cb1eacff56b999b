/*
 * Builds index-aligned lists of country names and ISO codes from the "countries" array of a JSON
 * object, and maps a name to its code or its position in GetCountryList.
 */
package com.sybevel.modon.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countries {
	private ArrayList<String> Countries;
	private ArrayList<String> ISO;
	
	public Countries(JSONObject jsonObj){
		Countries = new ArrayList<String>();
		ISO = new ArrayList<String>();
		
		try {
			// A missing "countries" key throws here; like any JSONException it is swallowed, so
			// the lists stay empty or partly filled.
			if ( jsonObj.getJSONArray("countries") != null ){
				
				JSONArray countries = jsonObj.getJSONArray("countries");
				
				//iterate through all values
				for(int i =0; i<countries.length(); i++){
					JSONObject jsonO =  countries.getJSONObject(i);
					
					// Skipping empty objects in both lists at once, and adding "" for missing
					// fields, keeps each name at the same index as its code.
					if(jsonO.length() > 0){
						if (!jsonO.isNull("name"))
							Countries.add(jsonO.getString("name"));
						else
							Countries.add("");
						
						if (!jsonO.isNull("iso"))
							ISO.add(jsonO.getString("iso"));
						else
							ISO.add("");
					}
				}
				
			}
		} catch (JSONException e) {
		}
	}
	
	public ArrayList<String> GetCountryList(){
		return (ArrayList<String>)this.Countries.clone();
	}

	public String GetISO(String countryName){
		int ind = this.Countries.indexOf(countryName);
		return (ind >= 0) ? this.ISO.get(ind) : null;
	}
	
	/**
	 * The result is the first match's position in the list GetCountryList returns, or -1.
	 */
	public int GetIndex(String countryName){
		int ind = this.Countries.indexOf(countryName);
		return (ind >= 0) ? ind : -1;
	}	
}
