/*
 * Holds a region's iso code and name read from JSON, using "" for a missing or null key.
 */
package com.sybevel.modon.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Regions implements Serializable {

	private static final long serialVersionUID = 5231111758561227244L;
	
	public String iso,name;
	
	/**
	 * If reading iso throws, the catch skips the rest and name stays null.
	 */
	public Regions(JSONObject o) {
		
		try {			
			if(!o.isNull("iso"))
				iso = o.getString("iso");
			else
				iso = "";
					
			if(!o.isNull("name"))
				name = o.getString("name");
			else
				name = "";
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


}
