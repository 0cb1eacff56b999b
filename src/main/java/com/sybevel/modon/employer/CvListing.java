/*
 * Fetches the first page of applicant CVs for one job and status, then hands the raw JSON to
 * CVList with the tag "cv_listing", which makes CVList read the "cvs" array. The job and status
 * ids come from intent extras. The request uses code 132, the only code either callback acts on.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.services.BaytServiceManager;

public class CvListing extends Activity implements IHttpRequester {

	String job_id,status_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_listing);
		job_id = getIntent().getExtras().getString("job_id");
		status_id = getIntent().getExtras().getString("status_id");
		
		Toast.makeText(getApplicationContext(), job_id + "     " + status_id, Toast.LENGTH_LONG).show();

		getCvsList();
	}
	
	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch(request_code) {
		case 132:
			Log.d("key: ", "CV listing success"+ json);
			Intent in = new Intent(getApplicationContext(),CVList.class);
			in.putExtra("json", json);
			in.putExtra("tag","cv_listing");
			// This activity stays on the stack behind CVList, so going back from the list returns
			// to the cv_listing layout.
			startActivity(in);
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch(request_code) {
		case 132:
			// Failure is only logged, which leaves this screen open without a list.
			Log.d("key: ", "CV listing Fail");
			break;
		}
	}
	
	private void getCvsList() {
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "CVs Listing...";
		// Only page 1 is requested, and the ids go straight into the query: job "7" with status
		// "2" gives ?jb_id=7&status_id=2&page=1.
		task.execute("/emp/job/applicants/cvs/listing/?jb_id=" + job_id + "&status_id="+status_id + "&page=1", 132, this, "GET", null);
	}
	

}
