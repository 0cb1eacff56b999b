/*
 * Parses the employer's job objects from a JSON array into MyJob values and renders them as list
 * rows through MyJobsAdapter. A caller first makes a MyJob with the empty constructor, because
 * getMyJobs is an instance method and the adapter is an inner class. Each row shows the title plus
 * labelled status, application count, view count and expiry. A tap on the title reaches the
 * context's click listener with the MyJob as the tag. The row whose position matches AppModel's
 * jobs_list_pos is drawn in the theme color.
 */
package com.sybevel.modon.employer.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the employer's posted jobs, as listed by /emp/job/myjobs/. getMyJobs builds the list from
 * the "jobs" array; the id is kept as the string that JobDetail receives as its "job_id" extra.
 */
public class MyJob{
	/**
	 * All six fields keep the server strings unchanged, so counts and dates are shown exactly as
	 * received; all are null after the empty constructor.
	 */
	String id, title, status, app_count, view_count, expiry_date;
	public MyJob(){
		
	}
	public MyJob(String id, String title, String status, String app_count, String view_count, String expiry_date){
		this.id = id;
		this.title = title;
		this.status = status;
		this.app_count = app_count;
		this.view_count = view_count;
		this.expiry_date = expiry_date;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Entries follow in array order. An element missing one of its keys, or not an object, throws
	 * and is skipped.
	 */
	public List<MyJob> getMyJobs(JSONArray jArr){
		List<MyJob> jobList = new ArrayList<MyJob>();
		// jArr must not be null, because its length is read with no check; an empty array gives an
		// empty list.
		for (int i = 0; i < jArr.length(); i++) {
			try {
				JSONObject jObj = jArr.getJSONObject(i);
				// All six keys must be present, or the whole element is dropped; there is no
				// placeholder entry here.
				jobList.add(new MyJob(jObj.getString("job_id"), jObj.getString("job_title"), jObj.getString("status"),
						jObj.getString("app_count"), jObj.getString("view_count"), jObj.getString("expiry_date")));
			} catch (JSONException e) {
				Log.d("mydebug", "My Jobs error "+ e.getMessage() );
			}
		}
		return jobList;
	}
	
	
	/**
	 * Adapter over the caller's list. The title view carries its MyJob as the tag and sends its
	 * clicks to the context, which must be a View.OnClickListener (MyJobs).
	 */
	public class MyJobsAdapter extends BaseAdapter{
		/**
		 * The adapter keeps the caller's list reference itself, so later changes to that list
		 * change what the rows read.
		 */
		List<MyJob> jobs;
		Context cx;
		public MyJobsAdapter (List<MyJob> j, Context cc){
			jobs = j;
			cx = cc;
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return jobs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			// The language only picks the layout at inflation; recycled rows keep theirs.
			if(convertView==null) {
				LayoutInflater inflater=(LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// preferredLanguage must be set before the first row is drawn; any value other
				// than "en" selects the ar_ layout.
				if(AppModel.getAppModel().preferredLanguage.equals("en"))
					convertView=inflater.inflate(R.layout.emp_myjobs_list_item, null);
				else
					convertView=inflater.inflate(R.layout.ar_emp_myjobs_list_item, null);
			}
			MyJob job = jobs.get(pos);
			TextView jobTitle = (TextView)convertView.findViewById(R.id.jobTitle);
			jobTitle.setText(job.title);
			jobTitle.setTag(job);
			// The context is cast on every bind, so a context that does not implement
			// View.OnClickListener fails here with a ClassCastException.
			jobTitle.setOnClickListener((View.OnClickListener) cx);
			TextView status = (TextView)convertView.findViewById(R.id.status);
			// Each label comes from a string resource and is joined to its value with ": ", so a
			// status "active" reads as the status label, then ": active".
			status.setText(cx.getString(R.string.myjobs_status) + ": " + job.status);
			TextView app_count = (TextView)convertView.findViewById(R.id.app_count);
			app_count.setText(cx.getString(R.string.myjobs_appCount) + ": " + job.app_count);
			TextView viewCount = (TextView)convertView.findViewById(R.id.viewCount);
			viewCount.setText(cx.getString(R.string.myjobs_viewCount) + ": " + job.view_count);
			TextView expiration = (TextView)convertView.findViewById(R.id.expiration);
			expiration.setText(cx.getString(R.string.myjobs_expire) + ": " + job.expiry_date);
			// The last tapped row (MyJobs stores its position) is highlighted; the rest are reset,
			// since a recycled row may carry an earlier highlight.
			if(pos==AppModel.getAppModel().jobs_list_pos)
				convertView.setBackgroundColor(cx.getResources().getColor(R.color.modon_theme_color));
			else
				convertView.setBackgroundColor(Color.TRANSPARENT);
			return convertView;
		}
	}

	
}
