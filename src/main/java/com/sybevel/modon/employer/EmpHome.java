/*
 * Employer dashboard screen: it applies the saved interface language, inflates the dashboard
 * layout and wires its controls. onCreate loads the language from default shared preferences into
 * the shared AppModel singleton. updateViewModonEmp then reapplies that locale and rebuilds the
 * whole view, on every resume and after every language toggle, so every listener is rebound to
 * fresh views. A dashboard tap records the chosen index in AppModel.emp_dashboard_pos, swaps icons
 * to highlight it, and then opens the matching employer screen. The login area either opens the
 * login screen or runs a full logout of stored session data, cached state and remote sessions.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.Login;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.services.FacebookServices;
import com.facebook.android.Facebook;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class EmpHome extends Activity implements View.OnClickListener, IHttpRequester {

    // Global Variables
    LinearLayout cv_folderArea, cv_searchArea, my_jobsArea, saved_cv_searchesArea,
            post_jobArea, persnal_infoArea, loginArea;
	LinearLayout imgLangArea;
    ImageView my_jobs, saved_cv_searches, cv_search, post_job, persnal_info, cv_folder, back;
    ListView empListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added for language
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(EmpHome.this);
        // Falls back to "en" when no language has been saved yet; this value then drives the
        // Locale below.
        AppModel.getAppModel().preferredLanguage = sharedPrefs.getString("preferredLanguage", "en");

        Locale myLocale = new Locale(AppModel.getAppModel().preferredLanguage);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updating the base context's resources makes later resource lookups, including layout
        // inflation, resolve strings in the chosen locale.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        // End of language section

        updateViewModonEmp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the view is built twice.
        // Rebuilding here picks up any change to AppModel.preferredLanguage made while the
        // activity was paused.
        updateViewModonEmp();
    }

    /**
     * The locale must be applied before setContentView, because layout strings are resolved at
     * inflation time. setDashboard must come after it, because findViewById searches the new
     * content view.
     */
    private void updateViewModonEmp() {
        // Added for language
        Locale myLocale = new Locale(AppModel.getAppModel().preferredLanguage);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        // End of language section

        setContentView(R.layout.modon_emp_home);

        back = (ImageView) findViewById(R.id.back_to_main);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
		
		// Language switch
		imgLangArea = (LinearLayout) findViewById(R.id.imgLangArea);
		imgLangArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles between just two values: if the current language is Arabic it becomes
				// "en", and any other value becomes "ar".
				if(AppModel.getAppModel().isLanguageArabic()) {
					AppModel.getAppModel().preferredLanguage = "en";
				} else {
					AppModel.getAppModel().preferredLanguage = "ar";
					
				}
				
				// Save the language
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(EmpHome.this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("preferredLanguage", AppModel.getAppModel().preferredLanguage);
				// commit writes synchronously, so the new language is stored before the view is
				// rebuilt.
				editor.commit();
				
				// Clear language-specific cached data
				AppModel.getAppModel().clearLangSpecificCachedData(
						EmpHome.this);
				// Rebuilds this screen in the new locale, which also rebinds this listener to the
				// freshly inflated area.
				updateViewModonEmp();
			}
		});

        setDashboard();
    }

    // Enables dashboard menu and click events
    private void setDashboard() {
        // Looks up the six icon views and their tappable areas in the current content view.
        // setImgUnselected and setSelectedImage later swap the images on these icons.
        my_jobs = (ImageView) findViewById(R.id.my_jobs);
        saved_cv_searches = (ImageView) findViewById(R.id.saved_cv_searches);
        cv_search = (ImageView) findViewById(R.id.cv_search);
        post_job = (ImageView) findViewById(R.id.post_job);
        persnal_info = (ImageView) findViewById(R.id.persnal_info);
        cv_folder = (ImageView) findViewById(R.id.cv_folder);
        my_jobsArea = (LinearLayout) findViewById(R.id.my_jobsArea);
        saved_cv_searchesArea = (LinearLayout) findViewById(R.id.saved_cv_searchesArea);
        cv_searchArea = (LinearLayout) findViewById(R.id.cv_searchArea);
        post_jobArea = (LinearLayout) findViewById(R.id.post_jobArea);
        persnal_infoArea = (LinearLayout) findViewById(R.id.persnal_infoArea);
        cv_folderArea = (LinearLayout) findViewById(R.id.cv_folderArea);
        loginArea = (LinearLayout) findViewById(R.id.loginArea);

        loginArea.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Prepare intent to go to login...
                if (!Home.isUserLoggedIn()) {
                    Intent i = new Intent(EmpHome.this, Login.class);
                    i.putExtra("key", "user");
                    startActivity(i);
                } else { // Logout
                    // Logout overwrites the stored credentials and social tokens in SESSION_STATE:
                    // strings become empty, the Facebook token becomes null and its expiry 0.
                    SharedPreferences settings = EmpHome.this.getSharedPreferences(
                            "SESSION_STATE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("username", "");
                    editor.putString("password", "");
                    editor.putString("FBAccessTokenKey", null);
                    editor.putLong("FBExpirationDateKey", 0);
                    editor.putString("TWAccessTokenKey", "");
                    editor.putString("TWAccessTokenSecret", "");
                    editor.commit();
                    // Replaces the shared Facebook instance with a new one, so the old session
                    // object is no longer referenced by AppModel.
                    AppModel.getAppModel().facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
                    AppModel.getAppModel().clearUserData();

                    // Clear Cache Files
                    AppModel.getAppModel().deleteCacheFiles(EmpHome.this);

                    FacebookServices service = new FacebookServices();
                    // Both remote logout calls pass this activity as requester with request code
                    // 19.
                    service.execute(null, EmpHome.this, 19);

                    BaytServiceManager task = new BaytServiceManager();
                    // A GET to the logout path with no parameters; onRequestSuccess and
                    // onRequestFailure in this class take no action on the reply.
                    task.execute("/auth/logout/",
                            19, EmpHome.this, "GET", null);

                    // Prepare intent to go to login...
                    Intent i = new Intent(EmpHome.this, Login.class);
                    // Both branches open the same login screen with extra key "user".
                    i.putExtra("key", "user");
                    startActivity(i);

                    String eventCategory = "Session";
                    String eventAction = "Logout";
                    String eventLabel = "";
                    long dimension = 0;
                    // Records a Session/Logout analytics event with an empty label and value 0.
                    EasyTracker.getTracker().trackEvent(eventCategory, eventAction, eventLabel,
                            dimension);
                }
            }
        });

        // The activity itself handles clicks on the six dashboard areas through onClick below.
        my_jobsArea.setOnClickListener(this);
        saved_cv_searchesArea.setOnClickListener(this);
        cv_searchArea.setOnClickListener(this);
        post_jobArea.setOnClickListener(this);
        persnal_infoArea.setOnClickListener(this);
        cv_folderArea.setOnClickListener(this);
    }

    // Click event listener for dashboard layout
    @Override
    public void onClick(View v) {

        // i stays null for any unrecognised id, so the default case starts nothing.
        Intent i = null;
        switch (v.getId()) {
            // Every case follows the same order: reset all icons, store the index, highlight, then
            // pick the target screen. For example, tapping cv_searchArea sets the index to 2,
            // gives cv_search the modon_search_on image and opens SearchCv.
            case R.id.my_jobsArea:
                setImgUnselected();
                AppModel.getAppModel().emp_dashboard_pos = 0;
                setSelectedImage();
                i = new Intent(this, MyJobs.class);
                break;
            case R.id.saved_cv_searchesArea:
                setImgUnselected();
                AppModel.getAppModel().emp_dashboard_pos = 1;
                setSelectedImage();
                i = new Intent(this, SavedSearches.class);
                break;
            case R.id.cv_searchArea:
                setImgUnselected();
                AppModel.getAppModel().emp_dashboard_pos = 2;
                setSelectedImage();
                i = new Intent(this, SearchCv.class);
                break;
            case R.id.post_jobArea:
                setImgUnselected();
                AppModel.getAppModel().emp_dashboard_pos = 3;
                setSelectedImage();
                i = new Intent(this, PostJob.class);
                break;
            case R.id.persnal_infoArea:
                setImgUnselected();
                AppModel.getAppModel().emp_dashboard_pos = 4;
                setSelectedImage();
                i = new Intent(this, ViewProfile.class);
                break;
            case R.id.cv_folderArea:
                setImgUnselected();
                AppModel.getAppModel().emp_dashboard_pos = 5;
                setSelectedImage();
                i = new Intent(this, FolderMainActivity.class);
                break;
            default:
                break;
        }
        if (i != null)
            startActivity(i);
    }

    /**
     * Restores all six default images so that at most one icon appears highlighted.
     */
    private void setImgUnselected() {
        my_jobs.setImageResource(R.drawable.modon_emp_myjob);
        saved_cv_searches.setImageResource(R.drawable.modon_emp_savecv);
        cv_search.setImageResource(R.drawable.modon_search);
        post_job.setImageResource(R.drawable.modon_emp_postcv);
        persnal_info.setImageResource(R.drawable.modon_info);
        cv_folder.setImageResource(R.drawable.modon_emp_folder);
    }

    /**
     * Reads the stored index; any value outside 0 to 5 leaves every icon unhighlighted.
     * setDashboard does not call this, so after a rebuild the icons show whatever the layout
     * defines until the next tap.
     */
    private void setSelectedImage() {
        if (AppModel.getAppModel().emp_dashboard_pos == 0) {
            my_jobs.setImageResource(R.drawable.modon_emp_myjob_hover);
        } else if (AppModel.getAppModel().emp_dashboard_pos == 1) {
            saved_cv_searches.setImageResource(R.drawable.modon_emp_savecv_hover);
        } else if (AppModel.getAppModel().emp_dashboard_pos == 2) {
            cv_search.setImageResource(R.drawable.modon_search_on);
        } else if (AppModel.getAppModel().emp_dashboard_pos == 3) {
            post_job.setImageResource(R.drawable.modon_emp_postcv_hover);
        } else if (AppModel.getAppModel().emp_dashboard_pos == 4) {
            persnal_info.setImageResource(R.drawable.modon_personal_info_on);
        } else if (AppModel.getAppModel().emp_dashboard_pos == 5) {
            cv_folder.setImageResource(R.drawable.modon_emp_folder_hover);
        }
    }

    /**
     * The IHttpRequester callbacks do nothing in this activity.
     */
    @Override
    public void onRequestSuccess(String json, int request_code) {
    }

    @Override
    public void onRequestFailure(int error_code, int request_code) {
    }
}
