/*
 * Lists the user's job applications in two tabs, active and expired, by filtering the applied-job
 * list held in AppModel into copy_appliedJobList, which backs the ListView through the inner
 * adapter. onCreate loads any cached list and shows the active tab at once if it has entries. It
 * then starts a GET request whose JSON answer, in onRequestSuccess, rebuilds the shared list,
 * redisplays active jobs and stores the cache. Tapping a row stores its position in
 * AppModel.job_app_list_pos for highlighting, remembers the job and opens its detail screen.
 * onResume drops that job from the list if it is no longer among the applied jobs.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobApplication extends Activity implements
		IHttpRequester,
		android.view.View.OnClickListener {
	
	private ListView jobAppListView;
	private Button back_btn;
	private String request_url;
	private JobApplicationAdapter adapter;
	/**
	 * Filtered list for the current tab; the adapter is built over this same list, so clearing and
	 * refilling it changes what the ListView shows, and row tags index into it.
	 */
	private ArrayList<Jobs> copy_appliedJobList= new ArrayList<Jobs>();
	private Button btn_activejob;
	private Button btn_expirejob;
	LinearLayout job_app_header ;
	// No POST data is sent with this request
	private String postData = null;
	
	/**
	 * Switches to the expired tab: it resets the empty-state text, swaps the button backgrounds
	 * and header colour, then refills copy_appliedJobList with jobs whose jobStatus is "expired".
	 * Setting job_app_list_pos to -1 clears the row highlight, because no row position is
	 * negative. If the filter yields nothing, the list is hidden and the no-expired-jobs message
	 * is shown instead.
	 */
	public void showExpiredJob(){
		findViewById(R.id.job_application_list).setVisibility(View.VISIBLE);
		TextView noJobsText = (TextView)findViewById(R.id.no_active_or_expired_jobs);
		noJobsText.setText("");
		noJobsText.setVisibility(View.GONE);
		
		
		btn_expirejob.setBackgroundResource(R.drawable.modon_expirejobs_hover);
		btn_activejob.setBackgroundDrawable(null);
		btn_activejob.setBackgroundResource(R.drawable.modon_activejobs);
		job_app_header.setBackgroundColor(Color.parseColor("#B71530"));
		copy_appliedJobList.clear();
		AppModel.getAppModel().job_app_list_pos = -1;
		for (Jobs appliedJobItem: AppModel.getAppModel().appliedJobList)
		{
			// jobStatus is compared as an exact string, so a job whose status is neither "active"
			// nor "expired" appears in neither tab.
			if(appliedJobItem.jobStatus.equals("expired"))
			{
				copy_appliedJobList.add(appliedJobItem);
			}
		}
		if (copy_appliedJobList != null) 
		{
			// A fresh adapter over the refilled list replaces the one set for the other tab.
			adapter= new JobApplicationAdapter (this, android.R.layout.simple_list_item_1, copy_appliedJobList);
			jobAppListView.setAdapter(adapter);
		}
		else
		{
			adapter.changeData(copy_appliedJobList);
		}
		
		TextView header = (TextView) findViewById(R.id.job_app_header_text);
		AppModel.fix_language( header , getString(R.string.expired_job) );
		
		//if after filtering there are no expired jobs, show the proper message.
		if(copy_appliedJobList == null || copy_appliedJobList.size() == 0)
		{
			View listView = findViewById(R.id.job_application_list);
			listView.setVisibility(View.GONE);
			
			findViewById(R.id.no_active_or_expired_jobs).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.no_active_or_expired_jobs)).setText(getString(R.string.DEFAULT_TXT_NO_EXPIRED_JOBS_APPLICATIONS));
		}
		
	}
	
	/**
	 * Same steps as showExpiredJob, but for jobs whose jobStatus is "active", with the active
	 * button highlighted and the active header colour; onCreate and onRequestSuccess also show
	 * this tab first.
	 */
	public void showActiveJob(){
		btn_activejob.setBackgroundResource(R.drawable.modon_activejobs_hover);
		btn_expirejob.setBackgroundDrawable(null);
		btn_expirejob.setBackgroundResource(R.drawable.modon_expirejobs);
		job_app_header.setBackgroundColor(Color.parseColor("#005A55"));
		
		findViewById(R.id.job_application_list).setVisibility(View.VISIBLE);
		TextView noJobsText = (TextView)findViewById(R.id.no_active_or_expired_jobs);
		noJobsText.setText("");
		noJobsText.setVisibility(View.GONE);
		
		copy_appliedJobList.clear();
		AppModel.getAppModel().job_app_list_pos = -1;
		for (Jobs appliedJobItem: AppModel.getAppModel().appliedJobList)
		{
			if(appliedJobItem.jobStatus.equals("active"))
			{
				copy_appliedJobList.add(appliedJobItem);
			}
		}
		if (copy_appliedJobList != null) 
		{
			adapter = new JobApplicationAdapter (this, android.R.layout.simple_list_item_1, copy_appliedJobList);
			jobAppListView.setAdapter(adapter);
		}
		else
		{
			adapter.changeData(copy_appliedJobList);
		}
		
		
		TextView header = (TextView) findViewById(R.id.job_app_header_text);
		AppModel.fix_language( header , getString(R.string.active_job) );
		
		//if after filtering the active jobs are 0 then if they have appliedjoblists items but all expired show proper msg.
		if(copy_appliedJobList == null || copy_appliedJobList.size() == 0)
		{
			View listView = findViewById(R.id.job_application_list);
			listView.setVisibility(View.GONE);
			
			findViewById(R.id.no_active_or_expired_jobs).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.no_active_or_expired_jobs)).setText(getString(R.string.DEFAULT_TXT_NO_ACTIVE_JOBS_APPLICATIONS));
		}
		
	}
	
	/**
	 * The applied job opened from the list. If it has been removed from the applied jobs
	 * when the user comes back, it is removed from the list as well.
	 */
	private Jobs currentlyViewedJob = null;
	@Override
	protected void onResume() {
		// On return from the detail screen, the job opened there is looked up in the shared
		// applied list. contains depends on Jobs equality, so if the job is gone, its row is
		// removed from copy_appliedJobList and the adapter is refreshed. If the shared list is now
		// empty, the whole screen is replaced by the empty layout with the default message.
		if(currentlyViewedJob != null && AppModel.getAppModel().appliedJobList.contains(currentlyViewedJob) == false)
		{
			
			//remove it from the arraylist copy, which is used internally in the ListView, and then tell the adapter.
			if(copy_appliedJobList.contains(currentlyViewedJob))
				copy_appliedJobList.remove(currentlyViewedJob);
			
			/** We are using the copy_appliedJobList arraylist for internal Updates of the ListView **/
			((JobApplicationAdapter) jobAppListView.getAdapter()).notifyDataSetChanged();
			// Cleared so that the check runs only once for each opened job.
			currentlyViewedJob = null;
			
			if(AppModel.getAppModel().appliedJobList == null || AppModel.getAppModel().appliedJobList.size() == 0)
			{
				setContentView(R.layout.empty_layout);
				TextView msg = (TextView) findViewById(R.id.diplayMessage);
				String defaultText = getString(R.string.default_txt_job_applications);
				AppModel.fix_language( msg , defaultText );
				msg.setText(Farsi.Convert(defaultText));
			}
		}
		
		
		super.onResume();
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		
		// Google Analytics code
		EasyTracker.getInstance().setContext(this);
		// Each start of this activity records one Google Analytics screen view under this name,
		// after the tracker has been given this context.
		EasyTracker.getTracker().trackView("My Job Applications");
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.job_app_list);

        // The service manager performs the HTTP call and reports back through onRequestSuccess or
        // onRequestFailure on this activity, which is passed to execute as the IHttpRequester.
        BaytServiceManager task = new BaytServiceManager();
        request_url = "/jobs/applications/";
        
        jobAppListView = (ListView) findViewById(R.id.job_application_list);
        
        
        back_btn = (Button) findViewById(R.id.back_btn);
        btn_activejob = (Button) findViewById(R.id.btn_activejob);
        btn_expirejob = (Button) findViewById(R.id.btn_expirejob);
        
        btn_activejob.setOnClickListener(this);
        btn_expirejob.setOnClickListener(this);
        
	    // setting onClick events
	    back_btn.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	 JobApplication.this.onBackPressed();
		        }
		    });
	    job_app_header = (LinearLayout) findViewById(R.id.job_app_header);
        
        // With no list in memory, the cached copy stored under request code 7 is loaded, so the
        // screen can show data before the network answers.
        if (AppModel.getAppModel().appliedJobList.size() <= 0)
			AppModel.getAppModel().getCacheObject(this, 7);
		
		// If data is already available, the active tab is drawn at once and the task's
		// showProgress flag is turned off before the request starts.
		if (AppModel.getAppModel().appliedJobList.size() > 0) {
			showActiveJob();
			task.showProgress = false;
		}

		// Request code 7 comes back in onRequestSuccess, where it is reused as the key for
		// setCacheObject; postData is null for this GET.
		task.execute(request_url, 7,
				this, "GET", postData);

    }
    
    /**
     * Handles the two tab buttons by id. Any other click reaching this listener is treated as a
     * list row, because getView registers this activity as each row's listener and tags the row
     * with its position.
     */
    public void onClick(View v){
    	switch(v.getId()){
    	case R.id.backButton: {
    		
    		break;
    		}
    	case R.id.btn_expirejob:
    	{
    		this.showExpiredJob();
    		break;
    	}
    	case R.id.btn_activejob:
    	{
    		this.showActiveJob();
    		break;
    	}
    	default: // If it is a list item.
    	{
    		// The tag is the row's position in copy_appliedJobList, set in getView; storing it in
    		// job_app_list_pos and notifying the adapter redraws that row highlighted.
    		int pos = (Integer) v.getTag();
    		AppModel.getAppModel().job_app_list_pos = pos;
    		adapter.notifyDataSetChanged();
    		
    		
    		Intent nexit = new Intent(this, AppliedJobDetail.class);
			
			// The same tag is read again to pick the job from the current tab's list; the detail
			// screen receives its id and applied date as extras.
			Jobs appliedJobItem = copy_appliedJobList.get((Integer) v.getTag());
			nexit.putExtra("appliedJobId",appliedJobItem.jobID);
			nexit.putExtra("appliedDate", appliedJobItem.appliedDate);
			//Keeping reference to currently viewed job.
			currentlyViewedJob = appliedJobItem;
			startActivity(nexit);
    		
    		break;
    	}
    	
    	}
    }
    
	
	/**
	 * Parses the "jobsApplied" array from the JSON answer into a new shared applied-job list,
	 * skipping entries whose jobID is 0, then shows active jobs and caches the result. For
	 * example, three entries with ids 12, 0 and 40 give a two-item list. A JSONException is
	 * swallowed.
	 */
	public void onRequestSuccess(String jsonRep, int request_code) {
		// A 401 signs in again; that answer (code 0) comes here before the request is sent again.
		if (request_code == 0)
			return;
		
		// Get the JSON response representing the jobs	
		Jobs tempObj;

		System.out.println("JobAlerts JSON result " + jsonRep);
		
		if(jsonRep != null && jsonRep != "")
		{
			   try
			    {
				   JSONObject jsonObj = new JSONObject (jsonRep);
				   if(jsonObj.getJSONArray("jobsApplied")  != null)
				   {
					   JSONArray jobPosts = jsonObj.getJSONArray("jobsApplied");
					   // The shared list is replaced before the loop runs, so a parse error
					   // partway through leaves only the entries read so far.
					   AppModel.getAppModel().appliedJobList = new ArrayList<Jobs>();
					   for(int i = 0; i < jobPosts.length(); i++)
					   {
							   tempObj = new Jobs(jobPosts.getJSONObject(i));
							   if (tempObj.jobID != 0)
								   AppModel.getAppModel().appliedJobList.add(tempObj);
					   }
				   }
			    }
			    catch (JSONException e) {}
		}
	   
		   // After a load that yields any jobs, the active jobs are shown whatever tab was
		   // selected, and the tab buttons and header are left unchanged.
		   if(AppModel.getAppModel().appliedJobList != null && AppModel.getAppModel().appliedJobList.size() > 0)
		   {
			   // A new list object is assigned here; when no job is active, the adapter set
			   // earlier still holds its old list, but the list view is hidden below.
			   copy_appliedJobList = new ArrayList<Jobs>();
			   
				for (Jobs appliedJobItem: AppModel.getAppModel().appliedJobList)
				{
					if(appliedJobItem.jobStatus.equals("active"))
					{
						copy_appliedJobList.add(appliedJobItem);
					}
				}
		   
		    if (copy_appliedJobList != null && copy_appliedJobList.size() > 0) 
			{
				adapter= new JobApplicationAdapter (this, android.R.layout.simple_list_item_1, copy_appliedJobList);
				jobAppListView.setAdapter(adapter);
				jobAppListView.setVisibility(View.VISIBLE);
				findViewById(R.id.no_active_or_expired_jobs).setVisibility(View.GONE);
			}
			
			//if after filtering the active jobs are 0 then if they have appliedjoblists items but all expired show proper msg.
			if(copy_appliedJobList == null || copy_appliedJobList.size() == 0)
			{
				View listView = findViewById(R.id.job_application_list);
				listView.setVisibility(View.GONE);
				
				findViewById(R.id.no_active_or_expired_jobs).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.no_active_or_expired_jobs)).setText(getString(R.string.DEFAULT_TXT_NO_ACTIVE_JOBS_APPLICATIONS));
			}
		   // cache store the response if the request has been successful
				AppModel.getAppModel().setCacheObject(this, request_code);
		   
	}
		else // display no data view
		{
			
			// Reached when jsonRep is null or the empty literal; the empty layout replaces the
			// whole content view and shows the default message in the current language.
			setContentView(R.layout.empty_layout);
			TextView msg = (TextView) findViewById(R.id.diplayMessage);
			String defaultText = getString(R.string.default_txt_job_applications);
			AppModel.fix_language( msg , defaultText );
			msg.setText(Farsi.Convert(defaultText));
			
			
		}
		
	}
	
	public void onRequestFailure(int error_code, int request_code) {
		// ignore request failure
		
	}
	
	/**
	 * Array adapter over copy_appliedJobList that inflates an English or Arabic row layout
	 * according to the app language and marks the row at job_app_list_pos.
	 */
	class JobApplicationAdapter extends ArrayAdapter<Jobs> 
	{
	    public JobApplicationAdapter(Context context, int textViewResourceId, ArrayList<Jobs> items) {
	        super(context, textViewResourceId, items );
	    }
	    
	    /**
	     * Points the activity's copy_appliedJobList field at the given list and asks the ListView
	     * to redraw.
	     */
	    public void changeData(ArrayList<Jobs> obj)
		{
			copy_appliedJobList = obj;
			notifyDataSetChanged();
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View row = convertView;
	      	Jobs rowItem = getItem(position);
	        

	        // Inflate a new row only when there is no recycled row to reuse.
	        if(row == null)
	        {
	    		LayoutInflater inflater = LayoutInflater.from(getContext());
	            // The layout is chosen only when a row is inflated; a recycled row keeps the
	            // layout it was created with.
	            if(AppModel.getAppModel().isLanguageEnglish())
					row = inflater.inflate(R.layout.job_app_item, null);
	            else
	            	row = inflater.inflate(R.layout.ar_job_app_item, null);
	
	        }
	        
	        TextView jobAppItemAppliedDateText = (TextView) row.findViewById(R.id.job_app_item_applied_date);
	        AppModel.fix_language(jobAppItemAppliedDateText,getString(R.string.job_app_item_applied_date));
	        
	        TextView jobTitleTV = (TextView) row.findViewById(R.id.alertName);
			
			TextView companyAndRegionTV = (TextView) row.findViewById(R.id.searchKey);
			
			TextView appliedDateTV = (TextView) row.findViewById(R.id.lastRunDate);
			
			AppModel.fix_language(jobTitleTV, rowItem.jobTitle);
			// Company and region are joined with " - ", so company A in region B shows "A - B".
			AppModel.fix_language(companyAndRegionTV, rowItem.companyName + " - " + rowItem.region);
			AppModel.fix_language(appliedDateTV, rowItem.appliedDate);
			
			// The else branch clears the viewed badge, so a recycled row from a viewed job does
			// not carry it over.
			if(rowItem.isMyApplicationViewed)
			{
				if(AppModel.getAppModel().isLanguageEnglish())
					((ImageView)row.findViewById(R.id.jobapp_viewed)).setImageResource(R.drawable.modon_viewed);
				else ((ImageView)row.findViewById(R.id.jobapp_viewed)).setImageResource(R.drawable.ar_viewed);

			}
			else
			{
				((ImageView)row.findViewById(R.id.jobapp_viewed)).setImageDrawable(null);	
			}
			/* Add the onClick Listener for this list item */
			row.setOnClickListener((View.OnClickListener) getContext());
			// All rows share the activity as their click listener, which is why JobApplication
			// implements OnClickListener; the cast relies on the adapter's context being that
			// activity, as passed in its constructor.
			row.setTag(position);
			
			//set the arrow and the background colour for the clicked item.
			ImageView disclosure = (ImageView) row.findViewById(R.id.disclosure);
			// Language
			if(AppModel.getAppModel().isLanguageEnglish()){
				
				
				// Every bind first restores the plain arrow and white background and hides the
				// left band, so a recycled row that was highlighted is reset before the check
				// below.
				disclosure.setImageResource(R.drawable.modon_list_arrow);
				disclosure.setBackgroundColor(Color.WHITE);
			}
			else {
				disclosure.setImageResource(R.drawable.modon_listingmenuarrowarabic);
				disclosure.setBackgroundColor(Color.WHITE);
			}
			
			// hide the image view on the left side.
			ImageView list_left_side = (ImageView) row.findViewById(R.id.list_left_side);
			list_left_side.setVisibility(View.GONE);
			// Only the row whose position equals job_app_list_pos gets the hover arrow, the theme
			// colour and the left band; -1 matches no row.
			if ( position == AppModel.getAppModel().job_app_list_pos)
			{
				// change the image view and separation band colour.
				// Language
				if(AppModel.getAppModel().isLanguageEnglish()){
					disclosure.setImageResource(R.drawable.modon_list_hover);
					disclosure.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
				}
				else {
					disclosure.setImageResource(R.drawable.modon_listingmenuarrowarabic_hover);
					disclosure.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
				}
				list_left_side.setVisibility(View.VISIBLE);
			}

	        return row;
	    }
	}
	
	
}
