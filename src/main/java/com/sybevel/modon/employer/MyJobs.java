/*
 * Lists the employer's own jobs and opens JobDetail for the chosen one. onCreate issues a GET with
 * request code 108, and onRequestSuccess turns the response's "jobs" array into MyJob items
 * through MyJob.getMyJobs. Those items feed a MyJob.MyJobsAdapter, which also receives this
 * activity. Row taps, and clicks on views with id jobTitle handled in onClick, both pass the job
 * id string as the "job_id" extra.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.employer.model.MyJob;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJobs extends Activity implements IHttpRequester, View.OnClickListener {
	Button btnSubmit;
	ListView myjobs_list;
	ImageView reg_btnCancel;
	MyJob.MyJobsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_my_jobs);
		
		myjobs_list=(ListView)findViewById(R.id.myjobs_list);
		
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home is started without finishing this screen. With CLEAR_TOP, an existing Home
				// in the task closes the activities above it, this one included.
				Intent in = new Intent(getApplicationContext(), Home.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				
			};
		});
		
		Button back = (Button) findViewById(R.id.btn_take_picture);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		 
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Registration in process...";
		task.execute("/emp/job/myjobs/", 108, this,"GET", null);
	}
	public void onRequestSuccess(String json, int request_code) {
		Log.d("mydebug", "response is : " + json);
		try{
		MyJob jj = new MyJob();
	
		JSONArray my_job_array = null;
		try {
			// Expects {"jobs":[...]}. Each element is interpreted by MyJob.getMyJobs.
			my_job_array = new JSONObject(json).getJSONArray("jobs");
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		// With an empty array, no adapter is set and the list stays blank.
		if(my_job_array.length()>0) {
			final List<MyJob> data=jj.getMyJobs(my_job_array);
			// MyJobsAdapter is an inner class of MyJob, so it has to be created through an
			// instance, here the otherwise unused jj.
			adapter = jj.new MyJobsAdapter(data, MyJobs.this);
			myjobs_list.setAdapter(adapter);
			myjobs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// The tapped position is stored app-wide in AppModel before the adapter is
					// told to redraw.
					AppModel.getAppModel().jobs_list_pos = pos;
					
					adapter.notifyDataSetChanged();
					Intent in = new Intent(getApplicationContext(), JobDetail.class);
					// data is captured as final, so positions index the same list the adapter was
					// built from.
					in.putExtra("job_id", data.get(pos).getId());
					MyJobs.this.startActivity(in);
					
				}
			});
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRequestFailure(int error_code, int request_code) {		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.jobTitle:
			// The clicked view's tag must hold the MyJob for that row; a different tag type throws
			// ClassCastException.
			MyJob jb = (MyJob) v.getTag();
			String jobID = jb.getId();
			Intent in = new Intent(getApplicationContext(), JobDetail.class);
			in.putExtra("job_id", jobID);
			startActivity(in);
			break;
		}		
	}
}
