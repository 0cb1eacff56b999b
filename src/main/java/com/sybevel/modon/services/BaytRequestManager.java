/*
 * Builds the app's HTTP requests and starts them. Each static method picks a relative endpoint
 * path, an integer request code, an HTTP method and, for POSTs, a map of form fields, then hands
 * these with the requester to a fresh BaytServiceManager through execute, sometimes after setting
 * its showProgress flag or progressMsg text. Some endpoints share a code: 0 for both sign-ins, 4
 * for viewing and translating a job, and 5 for listing CVs and setting the default one. The
 * AppModel singleton is the shared state: sign-ins bump its loginRetryCount and read its Facebook
 * session, and the city lookup reads its country list.
 */
package com.sybevel.modon.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.UserProfile;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BaytRequestManager {

	private static final String TAG = "BaytRequestManager";

	/**
	 * Returns without a request, counter change or tracking event when the name or password is
	 * null or empty. The requester must also be a Context, because it is cast to one for the GCM
	 * calls below, and any other type throws ClassCastException there.
	 */
	public static void signInWithUserCredentials(IHttpRequester requester, String name, String psd, Boolean showProgress) {
		if(name==null || name.equals("") || psd==null || psd.equals(""))
			return;
		// The count rises on each attempt that gets past the empty check, before any answer
		// arrives, so it counts attempts and not successful sign-ins.
		AppModel.getAppModel().loginRetryCount++;
		
		String url="/auth/session2/";
		int requestCode = 0;
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("username", name);
		postValues.put("password", psd);
		String regId = GCMRegistrar.getRegistrationId((Context)requester);
	  	// GCMRegistrar gives an empty id until registration has completed. On that first pass
	  	// registration is only started, and this sign-in goes out without android_registration_id.
	  	// A later sign-in picks up the id once it is stored.
	  	if (regId.equals("")) {
	  	  // not registered with GCM yet
	  	  GCMRegistrar.register((Context)requester, "YOUR_GCM_SENDER_ID");
	  	} else {
	  	  postValues.put("android_registration_id", regId);
	  	}
		
		BaytServiceManager service = new BaytServiceManager();
		service.showProgress  = showProgress;
		service.execute(url,requestCode, requester, "POST", postValues);
		
		// The event is logged as soon as the request is started, before any answer, so failed
		// sign-ins are counted too.
		EasyTracker.getTracker().trackEvent("Session", "Login", "with user/pwd", 0L);
		
	}
	
	/**
	 * There is no empty check here. AppModel.facebook must already hold a session, or
	 * getAccessToken throws NullPointerException, and the requester must be a Context for the GCM
	 * cast.
	 */
	public static void signInWithFacebook(IHttpRequester requester, Boolean showProgress) {
		
		AppModel.getAppModel().loginRetryCount++;
		
		String url="/auth/session2/";
		int requestCode = 0;
		
		EasyTracker.getTracker().trackEvent("Session", "Login", "with Facebook", 0L);
		
	  Facebook fb = AppModel.getAppModel().facebook;
		
		
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("FBAccessTokenKey", fb.getAccessToken());
		// The expiry long from the Facebook session is sent as its plain decimal string.
		postValues.put("FBExpirationDateKey", Long.toString( fb.getAccessExpires()));
		
	  	String regId = GCMRegistrar.getRegistrationId((Context) requester);
	  	if (regId.equals("")) {
	  	  // not registered with GCM yet
	  	  GCMRegistrar.register((Context)requester, "YOUR_GCM_SENDER_ID");
	  	} else {
	  	  postValues.put("android_registration_id", regId);
	  	};
		
		BaytServiceManager service = new BaytServiceManager();
		service.showProgress = showProgress;
		service.progressMsg = "Signing in with Facebook...";
		service.execute(url, requestCode, requester, "POST",postValues);
		
	}
	
	public static void searchJobs(IHttpRequester requester, String key, String countryIso, int pageIndex) {
		// For "java developer" in "ae", page 2: "/jobs/search/?keyword=java%20developer&country=ae&page=2".
		String url="/jobs/search/?keyword="+Uri.encode(key)+"&country="+Uri.encode(countryIso)+"&page="+pageIndex;
		// Uri.encode keeps a space or '&' inside the keyword or country from splitting the query.
		// The page index is appended as a plain int.
		int requestCode = 2;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}

	public static void applyJob(IHttpRequester requester, int cvID, int jobID) {
		
		String url="/job/apply/";
		// Same code and fields as JobDetail's own apply.
		int requestCode = 17;
		Map<String, String> postValues = new HashMap<String, String>();
		// Both ids travel as decimal strings, for example cv 12 and job 345 become "12" and "345".
		postValues.put("cvid", Integer.toString(cvID));
		postValues.put("jobid", Integer.toString(jobID));
		
		BaytServiceManager service = new BaytServiceManager();
		service.progressMsg = "Applying for Job...";
		service.execute(url, requestCode, requester, "POST", postValues);
	}
	
	public static void loadRecommendedJobs(IHttpRequester requester){
		
		String url="/jobs/recommended/";
		int requestCode = 1;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}
	
	public static void loadCountries(IHttpRequester requester, Boolean showProgress) {
		
		String url="/regions/countries/";
		int requestCode = 27;
		
		BaytServiceManager service = new BaytServiceManager();
		service.showProgress = showProgress;
		service.execute(url, requestCode, requester, "GET", null);
	}
	
	public static void getCityForCountry(IHttpRequester requester, String country, Boolean showProgress){
		// The country is a display name that is turned into its ISO code through
		// AppModel.countries. That list must already be loaded, or this line throws
		// NullPointerException.
		String iso  = AppModel.getAppModel().countries.GetISO(country);
		
		String url="/regions/cities/?country_iso="+iso;
		int requestCode = 28;
		
		BaytServiceManager service = new BaytServiceManager();
		service.showProgress = showProgress;
		service.execute(url, requestCode, requester, "GET", null);
	}
	
	public static void loadCVs(IHttpRequester requester, Boolean  showProgress) {
		
		String url="/mycvs/";
		int requestCode = 5;
		
		BaytServiceManager service = new BaytServiceManager();
		service.showProgress = showProgress;
		service.execute(url, requestCode, requester, "GET", null);
		
	}
	
	public static void loadCVItems(IHttpRequester requester, Boolean showProgress){
		
		String url="/cv/items/";
		int requestCode = 43;
		
		BaytServiceManager service = new BaytServiceManager();
		service.showProgress = showProgress;
		service.execute(url, requestCode, requester, "GET", null);
	}

	public static void loadCVHtml(IHttpRequester requester, int id) {
		
		// The id is placed in the path, so CV 42 becomes "/cv/view/42/".
		String url="/cv/view/"+ id + "/";
		// Same code as ViewCV's own request.
		int requestCode = 14;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}
	
	public static void makeCVDefault(IHttpRequester requester, int cvId) {
		
		String url="/cv/default/"+ cvId + "/";
		// The answer lists the user's CVs, so it is read like loadCVs' answer into AppModel.myCVs.
		int requestCode = 5;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}
	
	public static void emailCV(IHttpRequester requester, int cvID, String email){
		
		// Only the email is Uri.encoded. The CV id is a plain int.
		String url="/cv/sendmail?cvID="+ cvID + "&email=" + Uri.encode(email);
		// Same code as MyCVs' own request.
		int requestCode = 16;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}

	public static void loadJobAlerts(IHttpRequester requester) {
		
		String url="/jobs/alerts/";
		int requestCode = 6;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}

	public static void loadJobApplications(IHttpRequester requester) {
		
		String url="/jobs/applications/";
		// Same code as JobApplication's own request.
		int requestCode = 7;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}

	public static void loadProfileDetail(IHttpRequester requester) {
		
		String url="/profile/view/";
		int requestCode = 8;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}
	
	public static void updateProfileDetail(IHttpRequester requester, UserProfile p) {
		
		String url="/profile/update/";
		int requestCode = 9;
		// Sent under the same keys the profile answer uses.
		Map<String, String> postValues = new HashMap<String, String>();
		// p must be non-null. Every field is put even when its value is null, because HashMap
		// accepts null values.
		postValues.put("fname", p.firstName);
		postValues.put("lname", p.lastName);
		postValues.put("email", p.email);
		postValues.put("phone1", p.phone1);
		postValues.put("phone2", p.phone2);
		postValues.put("addressLine1", p.addressLine1);
		postValues.put("addressLine2", p.addressLine2);
		
		BaytServiceManager service = new BaytServiceManager();
		service.progressMsg = "Saving profile...";
		service.execute(url, requestCode, requester, "POST", postValues);
	}

	public static void updateProfilePic(IHttpRequester requester, UserProfile p) {
		
		String url="/profile/picture/";
		int requestCode = 13;
		// The picture goes out as a Base64 JPEG in the form field "picture".
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 90 is on JPEG's 0–100 scale. p.picture must be a non-null Bitmap, and the whole
		// image is held in memory twice, as JPEG bytes and then as a Base64 string.
		p.picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Map<String, String> postValues = new HashMap<String, String>();
		// NO_WRAP keeps the Base64 text on one line, so the form value has no embedded line
		// breaks.
		postValues.put("picture", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
		
		BaytServiceManager service = new BaytServiceManager();
		service.progressMsg = "Uploading picture...";
		service.execute(url, requestCode, requester, "POST", postValues);
	}

	public static void loadStats(IHttpRequester requester) {
		
		String url="/user/stats/";
		int requestCode = 10;
		
		BaytServiceManager service = new BaytServiceManager();
		service.execute(url, requestCode, requester, "GET", null);
	}

		/**
		 * Unlike the other loaders, showProgress here is a primitive boolean, so a caller cannot
		 * pass null.
		 */
		public static void loadJob(IHttpRequester requester, int id, boolean showProgress) {
		String url = "/job/view/"+ id + "/";
		int requestCode = 4;

		BaytServiceManager service = new BaytServiceManager();
		service.showProgress = showProgress;
		
		service.execute(url, requestCode,requester, "GET", null);
	}
	
	public static void translateJob(IHttpRequester requester, int id) {
		String url = "/job/translate/"+ id + "/";
		// Code 4 is the same code loadJob uses, so a requester sees a translated job and a plain
		// job view under one code and cannot tell them apart by code alone.
		int requestCode = 4;
		
		BaytServiceManager service = new BaytServiceManager();
		
		service.execute(url, requestCode, requester, "GET", null);
	}

	/**
	 * The caller supplies every part of the request, and each is passed through unchanged. Neither
	 * showProgress nor progressMsg is set, so the service keeps its own defaults for both.
	 */
	public static void redirectRequest(String url, int requestCode, Activity requester, String httpMethod, HashMap<String,String> postValues){
		BaytServiceManager service = new BaytServiceManager();
	 	service.execute(url, requestCode, requester, httpMethod, postValues);
	}
	
	
}
