/*
 * Shows the main dashboard: a grid of tiles that each open a screen, an employer area, and a
 * language switch. onCreate registers with GCM, applies the stored language, reads the saved
 * session and starts a sign-in with this activity as the requester. onResume works out the
 * signed-in state again, rebuilds the whole view through updateViewModon and then re-highlights
 * the last tile from AppModel.dashboard_pos. updateViewModon must run before setSelectedImage,
 * because its setContentView replaces every view and setDashboard re-binds the icon fields. The
 * static isLoggedIn and isEmployer flags belong to the process, not to this instance, and other
 * classes set them through the static setters.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.employer.EmpHome;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.services.FacebookServices;
import com.sybevel.modon.util.Farsi;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

public class Home extends Activity implements IHttpRequester, View.OnClickListener {

	protected ImageView scroll_indicator;
	ImageView job_application, personal_info, job_search, my_cv, notification_setting, login;
	TextView login_text;
	LinearLayout empArea,job_applicationArea,my_cvArea,job_searchArea,personal_infoArea,notification_settingArea,loginArea;
	/**
	 * Static, so the value outlives this activity instance; onResume overwrites it each time the
	 * screen returns.
	 */
	private static Boolean isLoggedIn = false;
	/**
	 * Read together with isLoggedIn to decide whether the employer area is shown and where
	 * clicking it leads.
	 */
	public static boolean isEmployer = false;
	

	@Override
	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences prefs = new ObscuredSharedPreferences(this, this.getSharedPreferences("SESSION_STATE", MODE_PRIVATE));

		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");
		AppModel.getAppModel().facebook.setAccessToken(prefs.getString("FBAccessTokenKey", null)); 
		AppModel.getAppModel().facebook.setAccessExpires(prefs.getLong("FBExpirationDateKey", 0));
		
		Boolean isUserLoggedIn = ((username!=null && !username.equals("") && password!=null && !password.equals("")) || (AppModel.getAppModel().facebook.isSessionValid()));
		// Set from stored data alone, before any server answer. updateViewModon and setDashboard
		// read it next.
		setUserLoggedIn(isUserLoggedIn);
		updateViewModon();
		// Must follow updateViewModon, which has just re-bound the icon fields this method writes
		// to.
		setSelectedImage();
		
	}
	
	@Override
	 protected void onStart() {
		
	  super.onStart();
	  EasyTracker.getInstance().setContext(this);
      EasyTracker.getTracker().trackView("Home");
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EasyTracker.getInstance().setContext(this);
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// If the first read is empty, the id is requested from GCM and read once more straight
		// away.
		BaytConstants.reg_id = GCMRegistrar.getRegistrationId(this);
		if (BaytConstants.reg_id.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			BaytConstants.reg_id = GCMRegistrar.getRegistrationId(this);
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "en" when no language has been stored. The locale is applied before any
		// layout is inflated, so resources resolve in that language.
		AppModel.getAppModel().preferredLanguage = prefs.getString("preferredLanguage", "en");
		final Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		final Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		Log.d("Home", "Home Screen");

		// Session data lives in the "SESSION_STATE" file, read through ObscuredSharedPreferences;
		// onResume reads it the same way.
		SharedPreferences prefs1 = new ObscuredSharedPreferences(this, this.getSharedPreferences("SESSION_STATE", MODE_PRIVATE));

		String username = prefs1.getString("username", "");
		String password = prefs1.getString("password", "");
		AppModel.getAppModel().facebook.setAccessToken(prefs1
				.getString("FBAccessTokenKey", null));
		AppModel.getAppModel().facebook.setAccessExpires(prefs1.getLong(
				"FBExpirationDateKey", 0));

		// signin the user - by email
		if (username != null && !username.equals("") && password != null && !password.equals("")) {
			// Email credentials win over a Facebook session when both exist. The answer comes back
			// to onRequestSuccess on this activity.
			BaytRequestManager.signInWithUserCredentials(this, username, password, false);
		} 
		// signin the user - by facebook
		else if (AppModel.getAppModel().facebook.isSessionValid()) {
			BaytRequestManager.signInWithFacebook(this, false);
		}

		AppModel.getAppModel().applicationContext = this;
		// Builds the first view here. onResume then rebuilds it again.
		updateViewModon();	
		
	}
	
	private void updateViewModon(){
		String lang = AppModel.getAppModel().preferredLanguage;
		
		Log.d("lang", lang);
		// The locale is re-applied on every rebuild, so a language toggle takes effect when the
		// layout below is inflated again.
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		// Inflating anew discards all earlier views. Every listener and view field below and in
		// setDashboard has to be set again after this call.
		setContentView(R.layout.modon_dashboard_two);
		empArea = (LinearLayout)findViewById(R.id.empArea);
		// Shown signed out (it leads to the employer sign-in) and to a signed-in employer. Uses
		// INVISIBLE rather than GONE, so the employer area keeps its space in the layout.
		if(!isUserLoggedIn() || isEmployer){
			empArea.setVisibility(View.VISIBLE);
		}
		else{
			empArea.setVisibility(View.INVISIBLE);
		}
		final Typeface tf = Farsi.GetFarsiFont(this);
		final TextView text_view_language = (TextView) findViewById(R.id.text_view_language);
		final String alternate_language = getString(R.string.alternate_language);
		AppModel.fix_language(text_view_language, alternate_language, tf);

		// Change language by clicking the image
		final ImageView imgLang = (ImageView) findViewById(R.id.imgLang);
		imgLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Toggles between "ar" and any other language: Arabic becomes "en", and anything
				// else becomes "ar". The choice is committed synchronously, so onCreate will read
				// it on the next launch.
				if (AppModel.getAppModel().isLanguageArabic()) {
					AppModel.getAppModel().preferredLanguage = "en";
				} else {
					AppModel.getAppModel().preferredLanguage = "ar";
				}
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("preferredLanguage", AppModel.getAppModel().preferredLanguage);
				editor.commit();
				// Drops cached data tied to the old language before the view is rebuilt.
				AppModel.getAppModel().clearLangSpecificCachedData(Home.this);
				updateViewModon();
			}
		});

		// Looks up the same view as text_view_language and gives the label the same toggle as the
		// image.
		final TextView langSelector = (TextView) findViewById(R.id.text_view_language);
		langSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (AppModel.getAppModel().isLanguageArabic()) {
					AppModel.getAppModel().preferredLanguage = "en";
				} else {
					AppModel.getAppModel().preferredLanguage = "ar";
				}
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Home.this);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString("preferredLanguage", AppModel.getAppModel().preferredLanguage);
				editor.commit();
				AppModel.getAppModel().clearLangSpecificCachedData(Home.this);
				updateViewModon();
			}
		});
		if (AppModel.getAppModel().isLanguageArabic())
			langSelector.setTextSize(14f);
		else
			langSelector.setTextSize(15f);
		empArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Three outcomes: a signed-in employer opens EmpHome, a signed-out user goes to
				// Login with key "emp", and a signed-in non-employer is logged out first.
				if(isUserLoggedIn() && isEmployer){
				Intent i = new Intent(Home.this, EmpHome.class);
				startActivity(i);
				}
				else{
					 if (isUserLoggedIn() == false) {
				            Intent in = new Intent(Home.this, Login.class);
				            in.putExtra("key", "emp");
				            startActivity(in);					            
				        } else {
				            // LOGOUT functionality starts here...
				            SharedPreferences.Editor editorEmp = getSharedPreferences("SESSION_STATE", MODE_PRIVATE).edit();
				            // Clears every session key written at sign-in, including the Twitter
				            // ones, so onCreate and onResume find no credentials next time.
				            editorEmp.putString("username", "");
				            editorEmp.putString("password", "");
				            editorEmp.putString("FBAccessTokenKey", null);
				            editorEmp.putLong("FBExpirationDateKey", 0);
				            editorEmp.putString("TWAccessTokenKey", "");
				            editorEmp.putString("TWAccessTokenSecret", "");
				            editorEmp.commit();

				            // reset facebook account information.
				            AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
				            AppModel.getAppModel().clearUserData();
				            // clear cached files
				            AppModel.getAppModel().deleteCacheFiles(Home.this);
				            FacebookServices service = new FacebookServices();
				            service.execute(null, Home.this, 19);

				            BaytServiceManager task = new BaytServiceManager();
				            // Uses request code 19; its answer reaches onRequestSuccess, which
				            // refreshes the employer area.
				            task.execute("/auth/logout/", 19, Home.this, "GET", null);

				            Intent i = new Intent(Home.this, Login.class);
				            i.putExtra("key", "emp");
				            // track user event...
				            EasyTracker.getTracker().trackEvent("Session", "Logout", "", 0L); 

				            startActivity(i);
				        }
				}
				
			}
		});
		setDashboard();
	}
	

	/**
	 * Every request answer, whatever its code, only re-applies the employer-area visibility rule,
	 * using the current static flags.
	 */
	public void onRequestSuccess(String jsonRep, int request_code) {
		if(!isUserLoggedIn() || isEmployer){
			empArea.setVisibility(View.VISIBLE);
		}
		else{
			empArea.setVisibility(View.INVISIBLE);
		}
	}

	public void onRequestFailure(int error_code, int request_code) {

	}
	
	public static Boolean isUserLoggedIn() {
		return isLoggedIn;
	}
	
	public static void setUserLoggedIn(Boolean status) {
		isLoggedIn = status;
	}
	
	public static void setEmployeeType(Boolean status) {
		isEmployer = status;
	}

	 /**
	  * Each tile clears all icons, highlights its own and stores its index 0 to 5 in
	  * dashboard_pos, which setSelectedImage reads on return. The login tile either opens Login
	  * with key "user" or runs the same logout as the employer area.
	  */
	 @Override
		public void onClick(View v) {
		 switch(v.getId())
		 {
	        case R.id.job_applicationArea: {
	            setImgUnselected();

	            job_application.setImageResource(R.drawable.modon_job_app_on);
	            AppModel.getAppModel().dashboard_pos = 0;

	            // Passes the application context to the intent.
	            Intent in = new Intent(getApplicationContext(), JobApplication.class);
	            startActivity(in);
	            break;
	        }

	        case R.id.personal_infoArea: {
	            setImgUnselected();
	            personal_info.setImageResource(R.drawable.modon_personal_info_on);
	            AppModel.getAppModel().dashboard_pos = 1;
	            Intent in = new Intent(getApplicationContext(), MyProfile.class);
	            startActivity(in);
	            break;
	        }
	       
	        case R.id.job_searchArea: {
	            setImgUnselected();
	            job_search.setImageResource(R.drawable.modon_search_on);
	            AppModel.getAppModel().dashboard_pos = 2;
	            Intent in = new Intent(getApplicationContext(), JobSearch.class);
	            startActivity(in);
	            break;
	        }
	        case R.id.my_cvArea: {
	            setImgUnselected();
	            my_cv.setImageResource(R.drawable.modon_my_cv_on);
	            AppModel.getAppModel().dashboard_pos = 3;
	            Intent in = new Intent(getApplicationContext(), MyCVs.class);
	            startActivity(in);
	            break;
	        }
	        case R.id.notification_settingArea: {
	            setImgUnselected();
	            notification_setting.setImageResource(R.drawable.modon_notification_on);
	            AppModel.getAppModel().dashboard_pos = 4;
	            Intent in = new Intent(getApplicationContext(), NotificationSetting.class);
	            startActivity(in);
	            break;
	        }
	        case R.id.loginArea: {
	        	setImgUnselected();
	            login.setImageResource(R.drawable.modon_logout_on);
	            AppModel.getAppModel().dashboard_pos = 5;
	            // isLoggedIn is not reset in this branch; the next onResume recomputes it from the
	            // cleared session keys.
	            if (isUserLoggedIn() == false) {
	                Intent i = new Intent(this, Login.class);
	                i.putExtra("key", "user");
	                startActivity(i);
	            } else {
	                // LOGOUT functionality starts here...
	                SharedPreferences.Editor editor = getSharedPreferences("SESSION_STATE", MODE_PRIVATE).edit();
	                editor.putString("username", "");
	                editor.putString("password", "");
	                editor.putString("FBAccessTokenKey", null);
	                editor.putLong("FBExpirationDateKey", 0);
	                editor.putString("TWAccessTokenKey", "");
	                editor.putString("TWAccessTokenSecret", "");
	                editor.commit();

	                // reset facebook account information.
	                AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	                AppModel.getAppModel().clearUserData();
	                // clear cached files
	                AppModel.getAppModel().deleteCacheFiles(this);
	                FacebookServices service = new FacebookServices();
	                service.execute(null, this, 19);

	                BaytServiceManager task = new BaytServiceManager();
	                task.execute("/auth/logout/", 19, this, "GET", null);

	                Intent i = new Intent(this, Login.class);
	                i.putExtra("key", "user");
	                startActivity(i);
	                // track user event...
	                EasyTracker.getTracker().trackEvent("Session", "Logout", "", 0L); 

	            }
	            break;
	        }
	        default: {
				break;
			}

		 }
	 }
	    /**
	     * Must run after each setContentView in updateViewModon, since the lookups bind to the
	     * newly inflated views. This activity handles all six tiles in onClick.
	     */
	    private void setDashboard() {
	        job_application = (ImageView) findViewById(R.id.job_application);
	        personal_info = (ImageView) findViewById(R.id.personal_info);
	        job_search = (ImageView) findViewById(R.id.job_search);
	        my_cv = (ImageView) findViewById(R.id.my_cv);
	        notification_setting = (ImageView) findViewById(R.id.notification_setting);
	        login = (ImageView) findViewById(R.id.login);
	        login_text = (TextView) findViewById(R.id.login_text);
	    
	        
	        job_applicationArea = (LinearLayout) findViewById(R.id.job_applicationArea);
	        personal_infoArea = (LinearLayout) findViewById(R.id.personal_infoArea);
	        job_searchArea = (LinearLayout) findViewById(R.id.job_searchArea);
	        my_cvArea = (LinearLayout) findViewById(R.id.my_cvArea);
	        notification_settingArea = (LinearLayout) findViewById(R.id.notification_settingArea);
	        loginArea = (LinearLayout) findViewById(R.id.loginArea);
	        
	        job_applicationArea.setOnClickListener(this);
	        personal_infoArea.setOnClickListener(this);
	        job_searchArea.setOnClickListener(this);
	        my_cvArea.setOnClickListener(this);
	        notification_settingArea.setOnClickListener(this);
	        loginArea.setOnClickListener(this);
	        
	        
	        // Only the signed-out state sets the label; when signed in, the layout's own text
	        // stays.
	        if (!isLoggedIn) {
	        	
	            String loginText = getResources().getString(R.string.login);
	            login_text.setText(loginText);

	        }
	    }


	    /**
	     * Restores the default icon on all six tiles before one is highlighted.
	     */
	    private void setImgUnselected() {

	        job_application.setImageResource(R.drawable.modon_job_application);
	        personal_info.setImageResource(R.drawable.modon_info);
	        job_search.setImageResource(R.drawable.modon_search);
	        my_cv.setImageResource(R.drawable.modon_mycvs);
	        notification_setting.setImageResource(R.drawable.modon_notification);
	        login.setImageResource(R.drawable.modon_login);
	    }

	    /**
	     * A dashboard_pos outside 0 to 5 leaves every icon as the layout defines it.
	     */
	    private void setSelectedImage() {
	        if (AppModel.getAppModel().dashboard_pos == 0) {
	            job_application.setImageResource(R.drawable.modon_job_app_on);

	        } else if (AppModel.getAppModel().dashboard_pos == 1) {
	            personal_info.setImageResource(R.drawable.modon_personal_info_on);

	        } else if (AppModel.getAppModel().dashboard_pos == 2) {
	            job_search.setImageResource(R.drawable.modon_search_on);

	        } else if (AppModel.getAppModel().dashboard_pos == 3) {
	            my_cv.setImageResource(R.drawable.modon_my_cv_on);

	        } else if (AppModel.getAppModel().dashboard_pos == 4) {
	            notification_setting.setImageResource(R.drawable.modon_notification_on);

	        } else if (AppModel.getAppModel().dashboard_pos == 5) {
	            login.setImageResource(R.drawable.modon_logout_on);
	        }
	    }
	
	   
}
