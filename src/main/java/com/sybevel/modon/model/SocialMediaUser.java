/*
 * Builds one social-network profile from either a LinkedIn Person or a Facebook-style JSON object,
 * copying whatever fields the source provides into public string fields. Both public constructors
 * first run the private one, so any field the source lacks reads as an empty string rather than
 * null. Neither constructor sets NetworkType, so it stays 0 until a caller assigns it.
 * isFacebookUser and isLinkedinUser test NetworkType on this object and on the profile linked
 * through secondNetworkInstance, and cloneUser copies the whole object including that linked
 * profile.
 */
package com.sybevel.modon.model;

import com.google.code.linkedinapi.schema.Person;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaUser implements Serializable{
	private static final long serialVersionUID = 2537063855648134730L;
	public String UserId;
	public String Username;
	public String CompanyId;
	public String CompanyName;
	public String PositionId;
	public String Position;
	public String Picture_Url;
	public String FirstName;
	public String LastName;
	public String LocationId;
	public String Location;
	public String Birthday;
	public String Email;
	public String Gender;

	public int NetworkType;
	public String FBEmailUsername;
	
	/**
	 * Returns a new object with every field copied. The linked secondNetworkInstance is cloned
	 * recursively rather than shared, so changing the clone's linked profile leaves the original's
	 * untouched; strings are shared, which is harmless since they are immutable.
	 */
	public SocialMediaUser cloneUser(){
		SocialMediaUser u =new SocialMediaUser();
		u.UserId=this.UserId;
		u.Username=this.Username;
		u.CompanyId=this.CompanyId;
		u.CompanyName=this.CompanyName;
		u.PositionId=this.PositionId;
		u.Position=this.Position;
		u.Picture_Url=this.Picture_Url;
		u.FirstName=this.FirstName;
		u.LastName=this.LastName;
		u.LocationId=this.LocationId;
		u.Location=this.Location;
		u.Birthday=this.Birthday;
		u.Email=this.Email;
		u.Gender=this.Gender;
		u.NetworkType=this.NetworkType;
		u.FBEmailUsername=this.FBEmailUsername;
		if(this.secondNetworkInstance==null){
			u.secondNetworkInstance=null;
		}else{
			u.secondNetworkInstance=this.secondNetworkInstance.cloneUser();
		}
		return u;
	}
	
	/**
	 * Another network's profile of the same person, or null when only one network is attached;
	 * isFacebookUser and isLinkedinUser look only one level into it.
	 */
	public SocialMediaUser secondNetworkInstance;
	/**
	 * Sets every string field to an empty string so callers never see null for a field the source
	 * omitted.
	 */
	private SocialMediaUser(){
		UserId = "";
		Username = "";
		CompanyId = "";
		CompanyName = "";
		PositionId = "";
		Position = "";
		Picture_Url = "";
		FirstName = "";
		LastName = "";
		LocationId = "";
		Location = "";
		Birthday = "";
		Email = "";
		Gender = "";
		FBEmailUsername = "";
		secondNetworkInstance = null;
	}
	/* This constructor intialises a user object with Linkedin Person object attributes*/
	public SocialMediaUser(Person linkedinUser){
		this();
		
		if(linkedinUser.getId()!=null)
			this.UserId=linkedinUser.getId();
		if(linkedinUser.getFirstName()!=null)
			this.FirstName=linkedinUser.getFirstName();
		if(linkedinUser.getLastName()!=null)
			this.LastName=linkedinUser.getLastName();
		
		// Builds month/day/year with no zero padding, e.g. month 3, day 7, year 1985 gives
		// "3/7/1985".
		if(linkedinUser.getDateOfBirth()!=null){
			this.Birthday=(Long.toString(linkedinUser.getDateOfBirth().getMonth().longValue())+"/"+
					Long.toString(linkedinUser.getDateOfBirth().getDay().longValue())+"/"+
					Long.toString(linkedinUser.getDateOfBirth().getYear().longValue()));
		}
		
		if(linkedinUser.getLocation()!=null)
			this.Location=linkedinUser.getLocation().getName();
		
		// Splits the headline on " at ": "Senior Engineer at Acme" gives Position "Senior
		// Engineer" and CompanyName "Acme". A headline without " at " becomes Position alone, and
		// for "Head at X at Y" only "Head" and "X" are kept.
		if(linkedinUser.getHeadline()!=null){
			String[] position= linkedinUser.getHeadline().split(" at ");
			if(position!=null && position.length>0)
				this.Position=position[0];
			if(position!=null && position.length>1)
				this.CompanyName=position[1];
		}
		if(linkedinUser.getPictureUrl()!=null){
			this.Picture_Url=linkedinUser.getPictureUrl();
		}
	}
	
	/* This constructor intialises a user object with facebook user JSON object attributes*/
	public SocialMediaUser(JSONObject jsonObj) {
		this();
		// isNull is true both for a missing key and for a JSON null, so absent fields keep their
		// empty default. Any JSONException, such as location holding a string instead of an
		// object, ends parsing silently: fields read before it keep their values and the rest stay
		// empty.
		try {	
			if(!jsonObj.isNull("id"))
				this.UserId=jsonObj.getString("id");
			if(!jsonObj.isNull("name"))
				this.Username=jsonObj.getString("name");
			if(!jsonObj.isNull("username"))
				this.FBEmailUsername=jsonObj.getString("username");
			if(!jsonObj.isNull("first_name"))
				this.FirstName=jsonObj.getString("first_name");
			if(!jsonObj.isNull("last_name"))
				this.LastName=jsonObj.getString("last_name");
			if(!jsonObj.isNull("birthday"))
				this.Birthday=jsonObj.getString("birthday");
			if(!jsonObj.isNull("email"))
				this.Email=jsonObj.getString("email");
			if(!jsonObj.isNull("gender"))
				this.Gender=jsonObj.getString("gender");
			
			if(!jsonObj.isNull("location")){
				JSONObject joLocation=jsonObj.getJSONObject("location");
				if(!joLocation.isNull("id"))
					this.LocationId=joLocation.getString("id");
				if(!joLocation.isNull("name"))
					this.Location=joLocation.getString("name");
			}
			if(!jsonObj.isNull("picture")){
				JSONObject joPicture=jsonObj.getJSONObject("picture");
				if(!joPicture.isNull("data")){
		    		JSONObject joData=joPicture.getJSONObject("data");
			    	if(!joData.isNull("url"))
			    		this.Picture_Url=joData.getString("url");
		    	}
			}
			
			if(!jsonObj.isNull("work")){
		    	JSONArray jarrayWork=jsonObj.getJSONArray("work"); // parse work array
		    	// Only the first entry of the work array supplies company and position.
		    	if(jarrayWork.length()>=1){
	    			JSONObject joWork = jarrayWork.getJSONObject(0);
	    			if(!joWork.isNull("employer")){
						JSONObject joEmployer=joWork.getJSONObject("employer");
						if(!joEmployer.isNull("id"))
							this.CompanyId=joEmployer.getString("id");
						if(!joEmployer.isNull("name"))
							this.CompanyName=joEmployer.getString("name");
	    			}
	    			
	    			if(!joWork.isNull("position")){
						JSONObject joPosition=joWork.getJSONObject("position");
						if(!joPosition.isNull("id"))
							this.PositionId=joPosition.getString("id");
						if(!joPosition.isNull("name"))
							this.Position=joPosition.getString("name");
	    			}
			    }
			}
			
		} catch (JSONException e) {
		}
	}
	/**
	 * @return true if facebook user or has facbeook account linked
	*/
	public boolean isFacebookUser(){
		 // Value 1 marks Facebook, on this object or on its linked profile.
		 return this.NetworkType == 1 ||
				 (this.secondNetworkInstance != null && this.secondNetworkInstance.NetworkType == 1);
	}
	
	/**
	 * @return true if linkedin user or has linkedin account linked
	*/
	public boolean isLinkedinUser(){
		// Same check, with value 2 marking LinkedIn.
		return this.NetworkType == 2 ||
				 (this.secondNetworkInstance != null && this.secondNetworkInstance.NetworkType == 2);
	}
	
	/**
	 * @return true if google user
	*/
	public boolean isGoogleUser(){
		return false;
	}
}
