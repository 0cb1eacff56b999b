/*
 * Holds an account's profile details and counters, filled from a JSON object where each missing or
 * null string key becomes an empty string and each missing count becomes 0. The no-argument
 * constructor leaves every field at its Java default, and neither constructor sets the picture
 * bitmap.
 */
package com.sybevel.modon.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable {

	private static final long serialVersionUID = 2402645094998546703L;
	public String firstName;
	public String lastName;
	public String userName;
	public String password;
	public String lastModifiedOnDate;
	public String lastLoginOnDate;
	public String addressLine1;
	public String addressLine2;
	public String email;
	public String phone1;
	public String phone2;
	public int mySavedSearches;
	public int myJobApplications;
	public int myCVs;
	public String myPictureURL;
	public Bitmap picture;

	public UserProfile(){}
	/**
	 * Some JSON keys differ from the field names: username, fname, lname and myPicture fill
	 * userName, firstName, lastName and myPictureURL.
	 */
	public UserProfile(JSONObject obj){
		try {
			if (!obj.isNull("username"))
				this.userName=obj.getString("username");
			else
				this.userName=new String();
			if (!obj.isNull("password"))
				this.password=obj.getString("password");
			else
				this.password=new String();
			if (!obj.isNull("myPicture"))
				this.myPictureURL=obj.getString("myPicture");
			else
				this.myPictureURL=new String();

			
			if (!obj.isNull("fname"))
				this.firstName=obj.getString("fname");
			else
				this.firstName=new String();
			
			if (!obj.isNull("lname"))
				this.lastName=obj.getString("lname");
			else
				this.lastName=new String();
			
			if (!obj.isNull("email"))
				this.email=obj.getString("email");	
			else
				this.email=new String();
			
			if (!obj.isNull("lastModifiedOnDate"))
				this.lastModifiedOnDate = obj.getString("lastModifiedOnDate");
			else
				this.lastModifiedOnDate = new String();
			
			if (!obj.isNull("lastLoginOnDate"))
				this.lastLoginOnDate=obj.getString("lastLoginOnDate");
			else
				this.lastLoginOnDate=new String();
			
			if (!obj.isNull("phone1"))
				this.phone1=obj.getString("phone1");
			else
				this.phone1=new String();
			
			if (!obj.isNull("phone2"))
				this.phone2=obj.getString("phone2");
			else
				this.phone2=new String();
			
			if (!obj.isNull("addressLine1"))
				this.addressLine1=obj.getString("addressLine1");
			else
				this.addressLine1=new String();
			
			if (!obj.isNull("addressLine2"))
				this.addressLine2=obj.getString("addressLine2");
			else
				this.addressLine2=new String();
			
			if (!obj.isNull("mySavedSearches"))
				this.mySavedSearches=obj.getInt("mySavedSearches");
			else
				this.mySavedSearches=0;
			
			if (!obj.isNull("myJobApplications"))
				this.myJobApplications=obj.getInt("myJobApplications");
			else
				this.myJobApplications=0;
			
			if (!obj.isNull("myCVs"))
				this.myCVs=obj.getInt("myCVs");
			else
				this.myCVs=0;
			

		} catch (JSONException e) {
			// If a key fails to parse, for example mySavedSearches holding text such as "many",
			// the stack trace is printed. Every field after the failing one then keeps its Java
			// default (null or 0), not an empty string.
			e.printStackTrace();
		}
		
	}

}
