/*
 * Describes one job-category option as an id and a name. getJobCatogory builds a spinner list from
 * a JSON array of {"value","displayName"} objects, and JobCatogoryAdapter shows that list. Element
 * 0 is always a placeholder with id "0", and the rest follow in array order.
 */
package com.sybevel.modon.employer.model;

import android.content.Context;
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

public class JobCatogory{
	/**
	 * job_catogory holds the JSON "displayName" of the option, which is the text shown in the
	 * spinner.
	 */
	String id, job_catogory;
	public JobCatogory(){
		
	}
	public JobCatogory(String cid, String ct){
		id = cid;
		job_catogory = ct;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJob_catogory() {
		return job_catogory;
	}

	public void setJob_catogory(String job_catogory) {
		this.job_catogory = job_catogory;
	}
	
	/**
	 * A null array returns only the placeholder. Each entry that has both keys adds ("value",
	 * "displayName"). The method reads no fields, so any instance, including one from the
	 * no-argument constructor, gives the same result.
	 */
	public List<JobCatogory> getJobCatogory(JSONArray jArr){
		List<JobCatogory> JobCatogoryList = new ArrayList<JobCatogory>();
		// The placeholder text is read from R.string.company_industry through the application
		// resources. That requires AppModel's applicationContext to be set first.
		JobCatogoryList.add(new JobCatogory("0",AppModel.getAppModel().applicationContext.getResources().getString(R.string.company_industry)));
		if(jArr!=null) {
			for (int i = 0; i < jArr.length(); i++) {
	        	JSONObject jObj = null;
	        	// When getString throws for a missing key, the entry is logged and skipped, and
	        	// the loop goes on. For example, [ok, missing "displayName", ok] gives the
	        	// placeholder and two categories.
	        	try {
					jObj = jArr.getJSONObject(i);
					if(jObj.getString("value")!=null){
						JobCatogoryList.add(new JobCatogory(jObj.getString("value"), jObj.getString("displayName")));
					}
				} catch (JSONException e) {
					Log.d("mydebug", "Job Catogory error "+ e.getMessage() );
				}
	        }
		} else {
			return JobCatogoryList;
		}
		return JobCatogoryList;
	}
	
	
	/**
	 * A non-static inner class, so it is created through a JobCatogory instance. getItemId always
	 * returns 0, so the selection is read by position or through getItem.
	 */
	public class JobCatogoryAdapter extends BaseAdapter{
		List<JobCatogory> ct;
		Context cx;
		public JobCatogoryAdapter (List<JobCatogory> c, Context cc){
			ct = c;
			cx = cc;
		}
		
		@Override
		public int getCount() {
			return ct.size();
		}

		@Override
		public Object getItem(int arg0) {
			return ct.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		/**
		 * The dropdown rows and the closed view from getView both set the category name as text
		 * and its id as the TextView tag.
		 */
		@Override
		public View getDropDownView(int arg0, View convertView, ViewGroup arg2) {
			if(convertView==null) {
				LayoutInflater inflater=(LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}	
			TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
			text1.setText(ct.get(arg0).getJob_catogory());
			text1.setTag(ct.get(arg0).getId());
			return convertView;
		}
		
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if(convertView==null) {
				LayoutInflater inflater=(LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(android.R.layout.simple_spinner_item, null);
			}	
			TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
			text1.setText(ct.get(arg0).getJob_catogory());
			text1.setTag(ct.get(arg0).getId());
			return convertView;
		}
	}

	
}
