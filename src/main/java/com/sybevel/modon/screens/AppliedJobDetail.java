/*
 * Shows the details of one job the user has applied to and lets them withdraw the application. The
 * job id arrives as the intent extra appliedJobId and is looked up in the shared AppModel
 * appliedJobList. updateView builds the whole screen and is rerun on configuration changes.
 * Tapping the unapply button sends a GET request with request code 22; onRequestSuccess then
 * removes that job from the shared list, updates the cache and closes the screen.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

public class AppliedJobDetail extends Activity implements IHttpRequester{

	Button back_btn;
	ImageButton unapply_job;
	int jobId;
	TextView label;
	TextView jobTitle;
	TextView jobRegionAndCompany;
	TextView job_posted_date;
	TextView job_applied_date;
	TextView job_otherApplicationsCount;
	TextView job_viewedApplications;
	TextView job_isMyApplicationViewed;
	ImageView job_cv_rel_prog;
	Jobs appliedJobModel;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateView();
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Job Application Detail");
	}
	
	private void updateView(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Picks the English layout or the ar_ variant; both must define the same view ids, since
		// every findViewById below is shared.
		if(AppModel.getAppModel().isLanguageEnglish())
			setContentView(R.layout.job_application_detail);
		else
			setContentView(R.layout.ar_job_application_detail);
		
		getString(R.string.txt_job_applications_detail);
		
		// A missing extra yields 0, which then only matches a job whose jobID is 0.
		jobId = getIntent().getIntExtra("appliedJobId", 0);
		
		label = (TextView)findViewById(R.id.jobAppliedOnText);
		label.setText(getString(R.string.appliedOn));
		
		label = (TextView)findViewById(R.id.jobStatusText);
		label.setText(getString(R.string.status));
		label.setTypeface(null,Typeface.BOLD);
		
		label = (TextView)findViewById(R.id.jobPostedOnText);
		label.setText(getString(R.string.postedOn));

		
		jobTitle = (TextView)findViewById(R.id.jobTitle);
		jobRegionAndCompany = (TextView)findViewById(R.id.jobRegionAndCompany);
		job_posted_date = (TextView)findViewById(R.id.job_posted_date);
		job_applied_date = (TextView)findViewById(R.id.job_applied_date);
		job_otherApplicationsCount = (TextView)findViewById(R.id.job_other_app_count);
		job_viewedApplications = (TextView)findViewById(R.id.job_viewed_app);
		job_isMyApplicationViewed = (TextView)findViewById(R.id.job_is_app_viewed);
		job_cv_rel_prog = (ImageView) findViewById(R.id.job_cv_rel_prog);
		unapply_job = (ImageButton)findViewById(R.id.btnUnApply);
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				onBackPressed();
			}
        });
		

		// The job id travels through the button's tag, which is set at the end of updateView only
		// when the job was found; without it the click sends nothing.
		unapply_job.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				ImageButton btn = (ImageButton)v;
				Object jobID = btn.getTag();
				if(jobID != null)
					UnApplyJob((Integer)jobID);
			}
        });
		
		
		// There is no break, so if several entries share the id the last one wins. If none
		// matches, appliedJobModel keeps its earlier value (null on first creation) and the views
		// keep their layout defaults.
		for(int i=0; i<AppModel.getAppModel().appliedJobList.size(); i++){
			if(AppModel.getAppModel().appliedJobList.get(i).jobID == jobId){
				appliedJobModel = AppModel.getAppModel().appliedJobList.get(i);
			}
		}

		if(appliedJobModel != null){
			jobTitle.setText(appliedJobModel.jobTitle);
			jobRegionAndCompany.setText(appliedJobModel.companyName + " - " + appliedJobModel.region);
			job_applied_date.setText(appliedJobModel.appliedDate);
			job_posted_date.setText(appliedJobModel.postedOnDate);
			// A negative count is not displayed, leaving the layout's placeholder text.
			if(appliedJobModel.otherApplicationsCount>=0)
				job_otherApplicationsCount.setText(Integer.toString(appliedJobModel.otherApplicationsCount));
			if(appliedJobModel.viewedApplications>=0)
				job_viewedApplications.setText(Integer.toString(appliedJobModel.viewedApplications));
			
			// A viewed application shows the image and hides the text; otherwise the image is
			// hidden and the text reads "Not Yet".
			if(appliedJobModel.isMyApplicationViewed){
				job_isMyApplicationViewed.setText("");
                job_isMyApplicationViewed.setVisibility(View.GONE);
                findViewById(R.id.job_is_app_viewed_img).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.job_is_app_viewed_img).setVisibility(View.GONE);
                job_isMyApplicationViewed.setVisibility(View.VISIBLE);
                job_isMyApplicationViewed.setText("Not Yet");
			}
			
			job_cv_rel_prog.setImageResource(GetProgressImageId(appliedJobModel.cvRelevance));
			unapply_job.setTag(appliedJobModel.jobID);
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        updateView();

	}
    
    public void onRequestSuccess(String jsonRep, int request_code) {
    	switch(request_code){
	    	//Success in Unapply Job
	    	case 22:
	    		EasyTracker.getTracker().trackEvent("Activity", "Job Unapplied", "", (long) 0);
	    		// Only runs when the shared list is non-empty; otherwise the screen stays open.
	    		if(AppModel.getAppModel().appliedJobList!=null && AppModel.getAppModel().appliedJobList.size()>0){
		    		for(Jobs job : AppModel.getAppModel().appliedJobList){
		    			// The loop stops right after the removal, so iteration does not continue
		    			// over the list it just changed.
		    			if(job.jobID == (Integer)unapply_job.getTag()){
		    				AppModel.getAppModel().appliedJobList.remove(job);
			    	        AppModel.getAppModel().setCacheObject(this, 7);
		    				break;
		    			}
		    		}
			        finish();
		    	}
	        	break;

    	}
	}    
    
    public void onRequestFailure(int error_code, int request_code) {
    	
    }
    
    public void UnApplyJob(int jobId) {
    	BaytServiceManager task = new BaytServiceManager();
    	// The placeholder is replaced with the id, e.g. 1234 gives "/job/unapply/?jobid=1234".
    	// Request code 22 is the value onRequestSuccess matches.
    	String request_url = "/job/unapply/?jobid=$job_id";
		request_url=request_url.replace("$job_id", String.valueOf(jobId));
		task.execute(request_url,22,AppliedJobDetail.this,"GET",null);
	}
    
    private int GetProgressImageId(int relevance){
    	
    	// Maps relevance 0 to 5 onto its progress drawable; any other value, such as -1 or 7,
    	// falls back to progress_0.
    	switch(relevance)
    	{
    		case 0:
    			return R.drawable.progress_0;
    		case 1:
    			return R.drawable.progress_1;
    		case 2:
    			return R.drawable.progress_2;
    		case 3:
    			return R.drawable.progress_3;
    		case 4:
    			return R.drawable.progress_4;
    		case 5:
    			return R.drawable.progress_5;
    		
    	}
    	return R.drawable.progress_0;
    }
}
