/*
 * Lets the user switch three notification settings held in AppModel's shared notifSettings.
 * onCreate reads the cache for code 11, shows whatever notifSettings holds, then sends a GET under
 * code 11; its reply replaces notifSettings and redraws the toggles. Each toggle click writes the
 * model at once and raises a change flag. Leaving through onBackPressed then posts all three
 * values with code 12, and that reply caches the model under code 11.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Notification;
import com.sybevel.modon.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSetting extends Activity implements IHttpRequester, View.OnClickListener {
    ToggleButton SavedSearchEmailAlerts ;
    ToggleButton contact_revealed ;
    ToggleButton view_viewed ;

    /**
     * Set by any toggle click and never cleared, so toggling a switch off and on again still posts
     * an update.
     */
    boolean isSomethingChange = false;
    
    /**
     * These "true"/"false" strings are what the update sends; they are filled from the model by
     * UpdateView and by clicks.
     */
    String view_viewedInput;
    String SavedSearchEmailAlertsInput;
    String contact_revealedInput;
    String appear_in_searchInput;
    
    ImageView jobdetails_backtoHomeBtn;
    ImageView jobdetails_back;
    
	@Override
	protected void onStart() {
	  super.onStart(); 
	  EasyTracker.getInstance().setContext(this);
	  EasyTracker.getTracker().trackView("Notification Settings");
	  
	}
    
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(AppModel.getAppModel().isLanguageEnglish())
	       setContentView(R.layout.notification_setting);
		else
	       setContentView(R.layout.ar_notification_setting);
	       
        SavedSearchEmailAlerts =  (ToggleButton) findViewById(R.id.SavedSearchEmailAlerts);
        contact_revealed=  (ToggleButton) findViewById(R.id.contact_revealed);
        view_viewed =  (ToggleButton) findViewById(R.id.view_viewed);
        
        SavedSearchEmailAlerts.setOnClickListener(this);
        contact_revealed.setOnClickListener(this);
        view_viewed.setOnClickListener(this);
        
        // The cache is read before UpdateView so the toggles can show stored values while the GET
        // runs; UpdateView does nothing while notifSettings is null.
        AppModel.getAppModel().getCacheObject(this, 11);
		UpdateView();
        
        BaytServiceManager task = new BaytServiceManager();
        task.showProgress = true;
        task.execute("/notifications/view/",11, this ,"GET",null);
        
		jobdetails_backtoHomeBtn = (ImageView)findViewById(R.id.jobdetails_backtoHomeBtn);
		jobdetails_backtoHomeBtn.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View view) {
				Intent in = new Intent(NotificationSetting.this, Home.class);
				// CLEAR_TOP returns to an existing Home by removing the screens above it. This
				// path skips onBackPressed, so pending changes are not posted.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				NotificationSetting.this.finish();				
			}
		});
		
		jobdetails_back = (ImageView)findViewById(R.id.jobdetails_back);
		jobdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Below API level 5 the platform does not call onBackPressed, so the back key is routed to
		// it here; on newer levels the default key handling reaches it.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			onBackPressed();
	    return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Reaches the base Activity back behaviour, which closes the screen, because onBackPressed is
     * overridden in this class.
     */
    public void backToPrevious(){
    	super.onBackPressed();
    }
    
    /**
     * The POST is fired and the screen closes at once, without waiting for the reply.
     */
    public void onBackPressed(){
    	System.out.println("Notification Setting back button pressed");
    	if(isSomethingChange){
    		BaytServiceManager task = new BaytServiceManager();
    		
            Map<String,String> postValues = new HashMap<String,String>();
    		
			// A value is null if its toggle was never clicked and notifSettings was null when
			// UpdateView ran.
			postValues.put("jobSavedSearches", SavedSearchEmailAlertsInput);
			postValues.put("cvContactsRevealed", contact_revealedInput);
			postValues.put("cvViewed", view_viewedInput);
			
			task.showProgress = false;
				
			task.execute("/notifications/update/",12, this,"POST",postValues);
    	}
    	
    	backToPrevious();	
    }

	/**
	 * Assumes notifSettings is non-null because its fields are written directly, so it must first
	 * be set by the cache or the GET. The toggle ids differ, so only one branch runs per click.
	 */
	@Override
	public void onClick(View v) {
		
		 
		if(v.getId() == view_viewed.getId()){
			AppModel.getAppModel().notifSettings.cvViewed = view_viewed.isChecked();
			view_viewedInput = (view_viewed.isChecked() ? "true" : "false");
			isSomethingChange = true;
		}
			
	
		if(v.getId() == SavedSearchEmailAlerts.getId()){
			AppModel.getAppModel().notifSettings.jobSavedSearches = SavedSearchEmailAlerts.isChecked();
			SavedSearchEmailAlertsInput = (SavedSearchEmailAlerts.isChecked() ? "true" : "false");
			isSomethingChange = true;
		}
		if(v.getId() == contact_revealed.getId()){
			AppModel.getAppModel().notifSettings.cvContactsRevealed = contact_revealed.isChecked();
			contact_revealedInput = (contact_revealed.isChecked() ? "true" : "false");
			isSomethingChange = true;
		}
	} 
	
	/**
	 * This also reseeds the strings from the model. A GET reply that arrives after a click
	 * therefore puts the server values in both the toggles and the strings, while
	 * isSomethingChange stays true.
	 */
	private void UpdateView(){
		
		Notification notifObj =  AppModel.getAppModel().notifSettings;
		
		if(notifObj != null){
			view_viewedInput = (notifObj.cvViewed ? "true" : "false");
			SavedSearchEmailAlertsInput = (notifObj.jobSavedSearches ? "true" : "false");
			contact_revealedInput = (notifObj.cvContactsRevealed ? "true" : "false");
			appear_in_searchInput =  (notifObj.cvAppearedInSearches ? "true" : "false");
		
			SavedSearchEmailAlerts.setChecked(notifObj.jobSavedSearches);
			contact_revealed.setChecked(notifObj.cvContactsRevealed);
			view_viewed.setChecked(notifObj.cvViewed);
		}
	} 

	/**
	 * Code 11 keeps only the first element of "notifications" and caches it. Code 12 only refreshes
	 * the cache, under code 11, which onCreate reads.
	 */
	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		switch(request_code){
			case 11:
				
				try {
					if(jsonRep != null && jsonRep != "")
					{	
						JSONObject jsonObj = new JSONObject(jsonRep);
								
							if(jsonObj.getJSONArray("notifications") != null){
								
								JSONArray  notificationsArr = jsonObj.getJSONArray("notifications");
								
								// Only index 0 is read. An empty array throws a JSONException,
								// which is caught, and UpdateView then redraws the older settings.
								AppModel.getAppModel().notifSettings =  new Notification(notificationsArr.getJSONObject(0));
								AppModel.getAppModel().setCacheObject(this, 11);
							}
	
					}
				} catch (JSONException e) {
					System.out.println("JobDetail JSONException: " + e.toString());
				}
				UpdateView();
				break;
			case 12:
				// By this point notifSettings already holds the clicked values, so those are what
				// get stored.
				AppModel.getAppModel().setCacheObject(this, 11);
				break;
		}
		
	} 

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		
	} 
	
	
}
