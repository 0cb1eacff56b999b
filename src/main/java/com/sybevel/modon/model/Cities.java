/*
 * Builds index-aligned lists of city names and ISO codes from the "cities" array of a JSON object,
 * and looks up a code or position by name.
 */
package com.sybevel.modon.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cities {
	private ArrayList<String> CityNames;
	private ArrayList<String> ISO;
	
	public Cities(JSONObject jsonObj){
		CityNames = new ArrayList<String>();
		ISO = new ArrayList<String>();
		
		try {
			// Any JSONException, including a missing "cities" key, is swallowed, leaving the lists
			// empty or partly filled.
			if ( jsonObj.getJSONArray("cities") != null ){				
				JSONArray jsonCities = jsonObj.getJSONArray("cities");
				
				//iterate through all values
				for(int i =0; i<jsonCities.length(); i++){
					JSONObject jsonO =  jsonCities.getJSONObject(i);
					
					// Empty objects are skipped in both lists together, and other entries add ""
					// for a missing field, so indexes stay aligned.
					if(jsonO.length() > 0){
						if (!jsonO.isNull("name"))
							CityNames.add(jsonO.getString("name"));
						else
							CityNames.add("");
						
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
	
	public ArrayList<String> GetCityList(){
		return (ArrayList<String>) this.CityNames.clone();
	}

	public String GetISO(String cityName){
		int ind = this.CityNames.indexOf(cityName);
		return (ind >= 0) ? this.ISO.get(ind) : null;
	}	
	
	public int GetIndex(String cityName){
		int ind = this.CityNames.indexOf(cityName);
		return (ind >= 0) ? ind : -1;
	}	
}
