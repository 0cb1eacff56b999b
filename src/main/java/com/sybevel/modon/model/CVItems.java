/*
 * Holds the lookup lists a CV form needs (visa status, industry, job role, target location, career
 * level, degree) in one shared instance that is created on first use. Load parses a JSON string
 * once and wraps each known array under "cvItemsList" in its own inner object. The Get... methods
 * return display-name lists from those objects. Each inner object keeps its raw array until its
 * GetArrayList is first called, then turns it into parallel lists of display names and codes,
 * drops the raw array and hands out copies.
 */
package com.sybevel.modon.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVItems {
	/**
	 * Set only after a Load whose parsing threw no JSONException; once true, later Load calls do
	 * nothing.
	 */
	private boolean cvItemsLoaded;
	
	/**
	 * Each of these six stays null until Load finds its key, so the matching getter returns null
	 * when that section is absent.
	 */
	public Visa visaObject;
	public Industry industryObject;
	public TargetLocation targetLocationObject;
	public CareerLevel careerLevelObject;
	public Degree  degreeObject;
	public JobRole jobRoleObject;
	
	private static CVItems instance = null;
	private CVItems(){
		cvItemsLoaded = false;
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CVItems getInstance() {
		if(instance == null) {
			instance = new CVItems();
		}
		return instance;
	}	
	
	public boolean hasLoaded(){
		return cvItemsLoaded;
	}
	
	/**
	 * A JSONException, for example when "cvItemsList" is missing or a listed key holds a
	 * non-array, prints the trace and returns with the flag still false, so a later call can
	 * retry. Sections assigned before the failure stay set. The keys differ from the field names:
	 * "targetlocList", "careerLevel" and "degreesList".
	 */
	public void Load(String json){
		if ( !cvItemsLoaded ){
			try {
				JSONObject json_cvItemsList = new JSONObject(json).getJSONObject("cvItemsList");
				if (json_cvItemsList == null)
					return;	
				// Missing keys are skipped rather than failing the load, which leaves that section
				// null.
				if (json_cvItemsList.has("visaList"))
					visaObject = new Visa(json_cvItemsList.getJSONArray("visaList"));
				if (json_cvItemsList.has("industryList"))
					industryObject = new Industry(json_cvItemsList.getJSONArray("industryList"));
				if (json_cvItemsList.has("jobRoleList"))
					jobRoleObject= new JobRole(json_cvItemsList.getJSONArray("jobRoleList"));
				if (json_cvItemsList.has("targetlocList"))
					targetLocationObject = new TargetLocation(json_cvItemsList.getJSONArray("targetlocList"));
				if (json_cvItemsList.has("careerLevel"))
					careerLevelObject = new CareerLevel(json_cvItemsList.getJSONArray("careerLevel"));
				if (json_cvItemsList.has("degreesList"))
					degreeObject = new Degree(json_cvItemsList.getJSONArray("degreesList"));				
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			cvItemsLoaded = true;
		}
	}
	
	
	/**
	 * Returns null, not an empty list, when Load never set the section; otherwise a fresh copy,
	 * parsing the raw array first if this is the first request.
	 */
	public ArrayList<String> GetTargetJobLocations(){
		return (targetLocationObject != null) ? targetLocationObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetCareerLevels(){
		return (careerLevelObject != null) ? careerLevelObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetIndustries(){
		return (industryObject != null) ? industryObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetJobRoles(){
		return (jobRoleObject != null) ? jobRoleObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetDegrees(){
		return (degreeObject != null) ? degreeObject.GetArrayList() : null;
	}
	
	public ArrayList<String> GetVisaStatus(){
		return (visaObject != null) ? visaObject.GetArrayList() : null;		
	}	
	
	/**
	 * Wraps one JSON array of objects with a "displayName" and an optional "value". Both lists
	 * grow together, so a display name's index in one list finds its code in the other.
	 */
	public class Visa {
		JSONArray visaList;
		ArrayList<String> visaStatus;
		ArrayList<String> visaStatusCodes;
		
		public Visa(JSONArray visaList){
			this.visaList = visaList;
		}
		
		/**
		 * Precondition: GetArrayList must have run, because visaStatus is null before that.
		 * indexOf gives the first match, so with duplicate display names the first one's code
		 * wins. An entry without "value" gives "" and an unknown name gives null.
		 */
		public String GetValue(String displayName){
			int ind = visaStatus.indexOf(displayName);
			return (ind >= 0) ? visaStatusCodes.get(ind) : null;
		}
		
		public ArrayList<String> GetArrayList(){
			if ( this.visaStatus == null ){
				this.visaStatus = new ArrayList<String>();
				this.visaStatusCodes = new ArrayList<String>();
				
				// Example: [{displayName:A,value:x},{value:y},{displayName:B}] gives names [A, B]
				// and codes [x, ""]. The middle entry is dropped because it has no display name.
				for(int i =0; i<visaList.length(); i++){
					try {
						JSONObject obj =  visaList.getJSONObject(i);
						if (obj.has("displayName")){
							this.visaStatus.add(obj.getString("displayName"));
							if (obj.has("value"))
								this.visaStatusCodes.add(obj.getString("value"));
							else
								this.visaStatusCodes.add("");								
						}
					} catch (JSONException e) {
						// A bad element is skipped and the loop goes on with the next index.
						e.printStackTrace();
					}
				}
				// The raw array can be released because the lists are non-null from here on, so
				// this branch never runs again.
				this.visaList = null;
			}
			// Returns a shallow copy, so callers can sort or edit it without changing the cached
			// list that GetValue searches.
			return (ArrayList<String>)this.visaStatus.clone();
		}
	}	
	
	/**
	 * Same lazy parse-and-copy scheme as Visa, over the "industryList" array.
	 */
	public class Industry {
		JSONArray industryList;
		ArrayList<String> industries;
		ArrayList<String> industriesCodes;
		
		public Industry(JSONArray industryList){
			this.industryList = industryList;
		}
		
		/**
		 * Like Visa.GetValue: needs GetArrayList first, and gives the first match's code, "" when
		 * it has no value, or null when the name is unknown.
		 */
		public String GetValue(String displayName){
			int ind = industries.indexOf(displayName);
			return (ind >= 0) ? industriesCodes.get(ind) : null;
		}
		
		public ArrayList<String> GetArrayList(){
			if ( this.industries == null ){
				this.industries = new ArrayList<String>();
				this.industriesCodes = new ArrayList<String>();
				
				for(int i =0; i<this.industryList.length(); i++){
					try {
						JSONObject obj =  this.industryList.getJSONObject(i);
						if (obj.has("displayName")){
							this.industries.add(obj.getString("displayName"));
							if (obj.has("value"))
								this.industriesCodes.add(obj.getString("value"));
							else
								this.industriesCodes.add("");							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.industryList = null;
			}
			return (ArrayList<String>)this.industries.clone();
		}		
	}	
	
	/**
	 * Same scheme as Visa, over the "jobRoleList" array.
	 */
	public class JobRole {
		JSONArray jobRoleList;
		ArrayList<String> jobRoles;
		ArrayList<String> jobRolesCodes;
		
		public JobRole(JSONArray jobRoleList){
			this.jobRoleList = jobRoleList;
		}
		
		public String GetValue(String displayName){
			int ind = jobRoles.indexOf(displayName);
			return (ind >= 0) ? jobRolesCodes.get(ind) : null;
		}		
		
		public ArrayList<String> GetArrayList(){
			if ( this.jobRoles == null ){
				this.jobRoles = new ArrayList<String>();
				this.jobRolesCodes = new ArrayList<String>();
				
				for(int i =0; i<this.jobRoleList.length(); i++){
					try {
						JSONObject obj =  this.jobRoleList.getJSONObject(i);
						if (obj.has("displayName")){
							this.jobRoles.add(obj.getString("displayName"));
							if (obj.has("value"))
								this.jobRolesCodes.add(obj.getString("value"));
							else
								this.jobRolesCodes.add("");							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.jobRoleList = null;
			}
			return (ArrayList<String>)this.jobRoles.clone();
		}
	}	
	
	/**
	 * Same scheme as Visa, over the array Load reads from "targetlocList".
	 */
	public class TargetLocation {
		JSONArray targetLocationList;
		ArrayList<String> locationList;
		ArrayList<String> locationListCodes;
		
		public TargetLocation(JSONArray targetLocationList){
			this.targetLocationList = targetLocationList;
		}
		
		public String GetValue(String displayName){
			int ind = locationList.indexOf(displayName);
			return (ind >= 0) ? locationListCodes.get(ind) : null;
		}		
		
		public ArrayList<String> GetArrayList(){
			if ( this.locationList == null ){
				this.locationList = new ArrayList<String>();
				this.locationListCodes = new ArrayList<String>();
				
				for(int i =0; i<this.targetLocationList.length(); i++){
					try {
						JSONObject obj =  this.targetLocationList.getJSONObject(i);
						if (obj.has("displayName")){
							this.locationList.add(obj.getString("displayName"));
							if (obj.has("value"))
								this.locationListCodes.add(obj.getString("value"));
							else
								this.locationListCodes.add("");							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.targetLocationList = null;
			}	
			return (ArrayList<String>)this.locationList.clone();
		}
	}	
	
	/**
	 * Same scheme as Visa. Here the raw array field is named careerLevel, and the parsed lists end
	 * in List.
	 */
	public class CareerLevel {
		JSONArray careerLevel;
		ArrayList<String> careerLevelList;
		ArrayList<String> careerLevelListCodes;
		
		public CareerLevel(JSONArray careerLevel){
			this.careerLevel = careerLevel;
		}
		
		public String GetValue(String displayName){
			int ind = careerLevelList.indexOf(displayName);
			return (ind >= 0) ? careerLevelListCodes.get(ind) : null;
		}		
		
		public ArrayList<String> GetArrayList(){
			if ( this.careerLevelList == null ){
				this.careerLevelList = new ArrayList<String>();
				this.careerLevelListCodes = new ArrayList<String>();
				
				for(int i =0; i<this.careerLevel.length(); i++){
					try {
						JSONObject obj =  this.careerLevel.getJSONObject(i);
						if (obj.has("displayName")){
							this.careerLevelList.add(obj.getString("displayName"));
							if (obj.has("value"))
								this.careerLevelListCodes.add(obj.getString("value"));
							else
								this.careerLevelListCodes.add("");							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.careerLevel = null;
			}	
			return (ArrayList<String>)this.careerLevelList.clone();
		}
	}
	
	/**
	 * Same scheme as Visa, over the "degreesList" array.
	 */
	public class Degree{
		JSONArray degreesList;
		ArrayList<String> degrees;
		ArrayList<String> degreesCodes;
		
		public Degree(JSONArray degreesList){
			this.degreesList = degreesList;
		}
		
		public String GetValue(String displayName){
			int ind = degrees.indexOf(displayName);
			return (ind >= 0) ? degreesCodes.get(ind) : null;
		}
		
		public ArrayList<String> GetArrayList(){
			if ( this.degrees == null ){
				this.degrees = new ArrayList<String>();
				this.degreesCodes = new ArrayList<String>();

				for(int i =0; i<this.degreesList.length(); i++){
					try {
						JSONObject obj =  this.degreesList.getJSONObject(i);
						if (obj.has("displayName")){
							this.degrees.add(obj.getString("displayName"));
							if (obj.has("value"))
								this.degreesCodes.add(obj.getString("value"));
							else
								this.degreesCodes.add("");							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.degreesList = null;
			}	
			// Every call after the first skips parsing and only copies the cached names.
			return (ArrayList<String>)this.degrees.clone();
		}			
		
	}
	
}
