/*
 * Builds index-aligned lists of nationality names and ISO codes from the "countries" array of a
 * JSON object, the same key Countries reads, and maps a name back to its code.
 */
package com.sybevel.modon.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nationalities {
	private ArrayList<String> Nationalities;
	private ArrayList<String> ISO;

	public Nationalities(JSONObject jsonObj){
		Nationalities = new ArrayList<String>();
		ISO = new ArrayList<String>();

		try {
			// A missing "countries" key throws inside getJSONArray and is swallowed, leaving both
			// lists empty. Empty objects are skipped in both lists together.
			if ( jsonObj.getJSONArray("countries") != null ){

				JSONArray countries = jsonObj.getJSONArray("countries");

				//iterate through all values
				for(int i =0; i<countries.length(); i++){
					JSONObject jsonO =  countries.getJSONObject(i);

					if(jsonO.length() > 0){
						if (!jsonO.isNull("name"))
							Nationalities.add(jsonO.getString("name"));
						else
							Nationalities.add("");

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

	public ArrayList<String> GetNationalityList(){
		return (ArrayList<String>)this.Nationalities.clone();
	}

	/**
	 * Returns null for an unknown name and the first match's code when names repeat.
	 */
	public String GetISO(String countryName){
		int ind = this.Nationalities.indexOf(countryName);
		return (ind >= 0) ? this.ISO.get(ind) : null;
	}	
}
