/*
 * Holds six strings about one CV: its id, icode, name, title, gender and age. They are set once in
 * the constructor and then only read through getters, since there are no setters.
 */
package com.sybevel.modon.employer.model;

public class CVModelNew {
	private String cv_id;
	private String icode;
	private String name;
	private String cv_title;
	private String gender;
	private String age;
	
	/**
	 * Every value is stored exactly as given, including null. Age is kept as text.
	 */
	public CVModelNew(String cv_id, String icode, String name, String cv_title, String gender, String age) {
		this.cv_id = cv_id;
		this.icode = icode;
		this.name = name;
		this.cv_title = cv_title;
		this.gender = gender;
		this.age = age;
	}
	
	public String getCvID() {
		return this.cv_id;
	}
	
	public String getIcode() {
		return this.icode;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getCvTitle() {
		return this.cv_title;
	}
	
	public String getGender() {
		return this.gender;
	}
	
	public String getAge() {
		return this.age;
	}
}
