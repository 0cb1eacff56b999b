/*
 * Shows how many applicants a job has in each status and lets the employer open the CVs for one of
 * them. onCreate needs a "json" extra and a "job_id" extra. It parses the "statuses" array from
 * the json into statusListdata, which StatusListAdapter then shows by position. Tapping a row
 * sends a GET for the first page of CVs for that job and status, with this activity as the
 * requester and request code 132. onRequestSuccess then opens CVList with the raw response. The
 * back button pops this screen, and the home icon returns to Home.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusListing extends Activity implements IHttpRequester {
	Button Btnback;
	ImageView HomeBtn;
	ListView JobStatuslistview;
	String job_id;
	String status_id;
	/**
	 * Filled once in onCreate and never changed after that. A row's position in the ListView is
	 * also its index in this list, and both the adapter and the click handler depend on that.
	 */
	List<StatusModel> statusListdata = new ArrayList<StatusModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_listing);
		// getExtras() returns null when the intent carries no extras, so this screen must always
		// be started with both the "json" and "job_id" extras.
		String json = getIntent().getExtras().getString("json");
		job_id = getIntent().getExtras().getString("job_id");
		Btnback = (Button) findViewById(R.id.Btnback);
		Btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		HomeBtn = (ImageView) findViewById(R.id.HomeBtn);
		HomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(),Home.class);
				// CLEAR_TOP makes an existing Home in the task come to the front with everything
				// above it closed. finish() also ends this screen even when Home was not already
				// in the stack.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(in);
			}
		});
		// The catch is outside the loop, so a bad entry stops the parse at that point. For
		// example, if the third status has no "count", the first two rows still show and the rest
		// are dropped. Invalid json leaves the list empty.
		try {
			JSONArray obj_arr = new JSONObject(json).getJSONArray("statuses");
			for (int i = 0; i < obj_arr.length(); i++) {
				JSONObject status_obj = obj_arr.getJSONObject(i);
				String id = status_obj.getString("id");
				String status_title = status_obj.getString("status_title");
				// count is kept as a string and only shown as text, so it is never parsed as a
				// number.
				String count = status_obj.getString("count");
				statusListdata.add(new StatusModel(id,
	            						status_title,
	            						count));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JobStatuslistview = (ListView) findViewById(R.id.JobStatuslistview);
		StatusListAdapter adapter = new StatusListAdapter();
		JobStatuslistview.setAdapter(adapter);
		JobStatuslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				status_id = statusListdata.get(pos).getStatusID();
				// Each tap makes a new request object. With job_id "55" and status id "3", the
				// path is "/emp/job/applicants/cvs/listing/?jb_id=55&status_id=3&page=1". The page
				// is always 1.
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "CVs Listing...";
				// request code 132: applicant CV listing
				task.execute("/emp/job/applicants/cvs/listing/?jb_id=" + job_id + "&status_id=" + status_id + "&page=1", 
						132, 
						StatusListing.this, "GET", null);
			}
		});
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so callers must use the position to read
	 * statusListdata instead of these methods.
	 */
	public class StatusListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return statusListdata.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// The layout is chosen by the app language only when a row is first inflated. A
			// recycled convertView keeps the layout it was first made with and only gets its texts
			// set again.
			if(convertView==null) {
				LayoutInflater inflater = getLayoutInflater();
				if (AppModel.getAppModel().isLanguageArabic()) {
					convertView=inflater.inflate(R.layout.ar_status_list_item, null);
				} else {
					convertView=inflater.inflate(R.layout.status_list_item, null);
				}
			}
			TextView status_title = (TextView)convertView.findViewById(R.id.status_title);
			// Each line shows a localized label, a colon and the value, in the form "<status_title
			// string>: <title>".
			status_title.setText(getResources().getString(R.string.status_title) + ": " + statusListdata.get(pos).getStatusTitle().toString());
			TextView status_count = (TextView)convertView.findViewById(R.id.status_count);
			status_count.setText(getResources().getString(R.string.status_count) + ": " + statusListdata.get(pos).getCount().toString());
			return convertView;
		}
	}
	
	/**
	 * Holds the id, title and count strings of one "statuses" entry. It is a non-static inner
	 * class, so every instance keeps a reference to this activity.
	 */
	public class StatusModel {
		private String id;
		private String status_title;
		private String count;
		public StatusModel(String id, String status_title, String count) {
			this.id = id;
			this.status_title = status_title;
			this.count = count;
		}
		public String getStatusID() {
			return this.id;
		}
		public String getStatusTitle() {
			return this.status_title;
		}
		public String getCount() {
			return this.count;
		}
	}
	
	@Override
	public void onRequestSuccess(String result, int requestCode) {
		// Only code 132 is acted on, and any other code is ignored. The unparsed response goes to
		// CVList, together with the tag "cv_listing".
		switch (requestCode) {
			case 132:
				Log.d("key: ", "CV listing success" + result);
				Intent in = new Intent(getApplicationContext(), CVList.class);
				in.putExtra("json", result);
				in.putExtra("tag", "cv_listing");
				startActivity(in);
			break;
		}
	}

	@Override
	public void onRequestFailure(int errorCode, int requestCode) {
		// A failure is only logged. The user stays on this list and sees no message.
		switch (requestCode) {
			case 132:
				Log.d("key: ", "CV listing Fail");	
			break;
		}
	}
	
}
