/*
 * Shows one employer job by id, taken from the "job_id" extra, and offers activation and a status
 * listing for it. getJObDetail draws the job at once from AppModel's jobsCache when it is there,
 * then asks BaytRequestManager to reload it, showing progress only when nothing was cached.
 * Success callbacks with code 4 refresh the view from jobsCache rather than parsing the response.
 * Codes 129 (activate) and 131 (statuses) come from the two buttons. The displayed job is held in
 * jobDetail, which the display method reads.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.services.ImageDownloadService;

import java.util.HashMap;
import java.util.Map;

public class JobDetail extends Activity implements IHttpRequester, View.OnClickListener {

	private TextView jobTitle, jobRegionAndCompany, jobjobDescription;

	ImageView jobdetails_BackBtn, jobdetails_HomeBtn;
	private WebView jobDescription;
	private ImageView companyImageUrl;

	private Jobs jobDetail;
	private String job_id;
	Button btnActivate, btnStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_job_detail);

		Bundle bundle = getIntent().getExtras();
		// job_id must be present and hold a decimal integer; it is parsed with Integer.parseInt in
		// getJObDetail and on code 4.
		job_id = bundle.getString("job_id");

		btnActivate = (Button) findViewById(R.id.btnActivate);
		jobdetails_HomeBtn = (ImageView) findViewById(R.id.jobdetails_HomeBtn);

		jobTitle = (TextView) findViewById(R.id.jobTitle);
		jobRegionAndCompany = (TextView) findViewById(R.id.jobRegionAndCompany);

		jobjobDescription = (TextView) findViewById(R.id.description_heading);
		jobDescription = (WebView) findViewById(R.id.jobDescription);

		companyImageUrl = (ImageView) findViewById(R.id.companyImageUrl);
		// The logo view starts hidden. The description heading is revealed once details are
		// displayed.
		companyImageUrl.setVisibility(View.GONE);

		btnStatus = (Button) findViewById(R.id.btnStatus);

		Button btn_back = (Button) findViewById(R.id.back_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> postValues = new HashMap<String, String>();
				// The id goes both in the URL path and in the POST body.
				postValues.put("job_id", job_id);
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Job is Activiting...";
				task.execute("/emp/job/activation/" + job_id + "/", 129,
						JobDetail.this, "POST", postValues);
			}
		});

		jobdetails_HomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), Home.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(in);
			}
		});

		btnStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Status Listing...";
				task.execute("/emp/job/statuses/listing/" + job_id + "/", 131,
						JobDetail.this, "GET", null);
			}
		});

		// Called last, so that every view the display method writes to is already bound.
		getJObDetail();

	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		int jobId = 0;
		switch (request_code) {
		// The response text is not parsed. The view is redrawn only if the cache now holds a job
		// whose jobID is non-zero, so a missing or zero-id entry leaves the previous display as it
		// was.
		case 4:
			Log.d("key: ", "Job Detail" + json);
			jobId = Integer.parseInt(job_id);
			if (AppModel.getAppModel().jobsCache.containsKey(jobId)) {
				jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			}
			if (jobDetail != null && jobDetail.jobID != 0) {
				diplayJobDetailView();
			}

			break;

		case 129:
			Log.d("key: ", "Job Activate" + json);
			Toast.makeText(getApplicationContext(), "Job is Activated",
					Toast.LENGTH_LONG).show();
			break;

		case 131:
			Log.d("key: ", "Status List" + json);

			// StatusListing receives the raw JSON and the job id, and parsing is left to it.
			Intent in = new Intent(getApplicationContext(), StatusListing.class);
			in.putExtra("json", json);
			in.putExtra("job_id", job_id);
			startActivity(in);
			break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		case 128:
			Log.d("key: ", "JOb Detail Fail");
			break;
		case 129:
			Log.d("key: ", "JOb Activate Fail");
			break;
		case 131:
			Log.d("key: ", "Status List Fail");
			break;
		}
	}

	private void getJObDetail() {
		int jobId = Integer.parseInt(job_id);
		boolean showProgress = true;
		// Show the cached job right away and load it quietly in the background
		if (AppModel.getAppModel().jobsCache.containsKey(jobId)) {
			jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			diplayJobDetailView();
			// With a cached copy already shown, the reload runs without a progress indicator; with
			// a cache miss the screen stays empty until the code 4 callback arrives.
			showProgress = false;
		}

		BaytRequestManager.loadJob(JobDetail.this, jobId, showProgress);
	}

	/**
	 * Required by View.OnClickListener. Every button here uses its own anonymous listener, so this
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Requires jobDetail to be non-null; both callers ensure this before calling.
	 */
	public void diplayJobDetailView() {
		jobTitle.setText(jobDetail.jobTitle);
		jobRegionAndCompany.setText(jobDetail.companyName + " - "
				+ jobDetail.region);

		// The description is inserted unescaped, so any HTML it contains is rendered by the
		// WebView. The page is loaded as given, so '#', '%' and non-ASCII text stay as they are.
		String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:left\">";

		String myHtmlString = header + jobDetail.jobDescription + "</body>";
		jobDescription.loadDataWithBaseURL(null, myHtmlString, "text/html",
				"UTF-8", null);
		// The logo download starts only when companyLogo is not the empty string, and the target
		// image view and this activity are passed to the download task.
		if (!"".equals(jobDetail.companyLogo)) {
			ImageDownloadService getLogo = new ImageDownloadService();
			getLogo.execute(jobDetail.companyLogo, companyImageUrl,
					null, 4, this);
		}

		jobjobDescription.setVisibility(View.VISIBLE);
	}

}
