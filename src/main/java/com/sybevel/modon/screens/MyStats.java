/*
 * Shows CV statistics (a view count, a search count and a search ratio) held in AppModel's shared
 * cvStats. onCreate picks the English or Arabic layout, sets the translated labels, reads the
 * cache and starts a GET with request code 10. Any values already in cvStats are shown at once.
 * When the reply arrives, onRequestSuccess totals the CV entries into cvStats, redraws them
 * through updateContent and caches the result under the same code.
 */
package com.sybevel.modon.screens;

import android.os.Bundle;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVs;
import com.sybevel.modon.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStats extends CustomActivity implements IHttpRequester{
	
	/**
	 * Value views written by updateContent; they are looked up in onCreate and again in
	 * onRequestSuccess.
	 */
	TextView numTimesCVViewed ;
	TextView numTimesCVSearched ;
	TextView cvSearchRatio ;
	
	
	@Override
	protected void onStart() {
	  super.onStart(); 
	  EasyTracker.getInstance().setContext(this);
	  EasyTracker.getTracker().trackView("My Stats");
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // Both layouts must declare every id looked up below, because the findViewById results are
        // cast and used directly.
        if(AppModel.getAppModel().isLanguageEnglish())
   			setContentView(R.layout.my_stats);
        else 
       		setContentView(R.layout.ar_my_stats);
        
        String screenTitle = getString(R.string.my_stats);
        AppModel.fix_language(screen_title,screenTitle,tf);
		BaytServiceManager task = new BaytServiceManager();
		task.showProgress = false;
		// The cache read uses the same code 10 as the GET and the later setCacheObject, and it
		// runs before the request is sent.
		AppModel.getAppModel().getCacheObject(this, 10);
		
		task.execute("/user/stats/",10, this ,"GET",null);
        numTimesCVViewed = (TextView)findViewById(R.id.numberoftimesCVviewed);
        numTimesCVSearched = (TextView)findViewById(R.id.numberoftimesCVsearched);
        cvSearchRatio = (TextView)findViewById(R.id.cvsearch_ratio);
      
        TextView my_stats_numOfTimesCvViewsText = (TextView)findViewById(R.id.my_stats_numOfTimesCvViewsText);
	    TextView my_stats_cv_statsText = (TextView)findViewById(R.id.my_stats_cv_statsText);
	    TextView my_stats_numOfTimesCvSearchedText = (TextView)findViewById(R.id.my_stats_numOfTimesCvSearchedText);	
	    TextView my_stats_cvSearchRatioText = (TextView)findViewById(R.id.my_stats_cvSearchRatioText);
        AppModel.fix_language(my_stats_numOfTimesCvViewsText,getString(R.string.my_stats_numOfTimesCvViews),tf);
        AppModel.fix_language(my_stats_cv_statsText,getString(R.string.my_stats_cv_stats),tf);
	    AppModel.fix_language(my_stats_numOfTimesCvSearchedText,getString(R.string.my_stats_numOfTimesCvSearched),tf);
	    AppModel.fix_language(my_stats_cvSearchRatioText,getString(R.string.my_stats_cvSearchRatio),tf); 
	    
        // Anything already in cvStats is drawn before the network reply arrives.
        if(AppModel.getAppModel().cvStats != null){
        	updateContent();
        }
    }

	/**
	 * The first entry of "CVs" with a nonzero cvID seeds cvStats, and later such entries are added
	 * onto it. For example, two CVs viewed 3 and 5 times show 8.
	 */
	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		
		try {
			if(jsonRep != null && jsonRep != "")
			{	
					JSONObject jsonObj = new JSONObject(jsonRep);
						
					if(jsonObj.getJSONArray("CVs") != null){
						
						JSONArray cvs = jsonObj.getJSONArray("CVs");
						// The flag resets for each reply, so the first qualifying entry replaces
						// cvStats outright and totals from an earlier reply are not added onto.
						boolean seeded = false;
						
						for(int i = 0; i < cvs.length(); i++){
							
							CVs cv = new CVs(cvs.getJSONObject(i));
							if(cv.cvID != 0){
								
								if(!seeded) {
									// A second CVs is parsed from the same entry, so cvStats is a
									// separate object from the loop's cv.
									AppModel.getAppModel().cvStats = new CVs(cvs.getJSONObject(i));
									seeded = true;
								} else {
									AppModel.getAppModel().cvStats.numTimesCVViewed += cv.numTimesCVViewed;
									AppModel.getAppModel().cvStats.numTimesCVSearched += cv.numTimesCVSearched;
									// The ratio is summed like the counts; for example, ratios 0.5
									// and 0.25 give 0.75.
									AppModel.getAppModel().cvStats.cvSearchRatio += cv.cvSearchRatio;
								}
							}
						}
					}
			}
		} catch (JSONException e) {
			
			System.out.println("JobDetail JSONException: " + e.toString());
		}
		
		numTimesCVViewed = (TextView)findViewById(R.id.numberoftimesCVviewed);
		numTimesCVSearched = (TextView)findViewById(R.id.numberoftimesCVsearched);
		cvSearchRatio = (TextView)findViewById(R.id.cvsearch_ratio);
		
		// If no entry had a nonzero cvID and cvStats was still null, nothing is shown or cached;
		// an older cvStats is redrawn and cached again.
		if(AppModel.getAppModel().cvStats != null){
			updateContent();
			AppModel.getAppModel().setCacheObject(this, request_code);
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		
	}
	
	/**
	 * Needs a non-null cvStats, which both callers check. "#" prints whole numbers, so 8 shows as
	 * "8"; "#.##" keeps at most two decimals and drops trailing zeros, so 0.756 shows as "0.76"
	 * and 0.5 as "0.5".
	 */
	private void updateContent(){
		
		DecimalFormat df = new DecimalFormat("#.##");
	    DecimalFormat intf = new DecimalFormat("#");
		
		
	    AppModel.fix_language(numTimesCVViewed, intf.format(AppModel.getAppModel().cvStats.numTimesCVViewed),tf);
	    AppModel.fix_language(numTimesCVSearched, intf.format(AppModel.getAppModel().cvStats.numTimesCVSearched),tf);
	    AppModel.fix_language(cvSearchRatio, df.format(AppModel.getAppModel().cvStats.cvSearchRatio),tf);
	    
	}
}
