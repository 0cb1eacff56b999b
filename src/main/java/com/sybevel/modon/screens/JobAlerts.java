/*
 * Lists the user's saved job-search alerts. updateView shows any alerts already held or cached
 * (cache id 6) straight away, then always requests "/jobs/alerts/" with code 6. onRequestSuccess
 * replaces AppModel.savedSearches with the answer, rebinds the list and rewrites the cache, or
 * swaps in an empty-state message. Each row is tagged with its position and uses this activity as
 * its click listener, so onClick reads the tag to find the alert and opens JobsList for its
 * search.
 */
package com.sybevel.modon.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.SavedSearches;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobAlerts extends CustomActivity implements IHttpRequester,
		View.OnClickListener {

	private ListView jobAlertListView;
	private TextView label;
	private String request_url;
	private String postData = null;

	/*
	 * onClick
	 */
	public void onClick(View v) {
		// Any view other than the back button is taken to be a list row. Its Integer tag is the
		// position in savedSearches; tag 2, for example, opens savedSearches.get(2).
		if (v.getId() == R.id.backButton)
			onclickbackBtn(v);
		else {
			Intent nexit = new Intent(this, JobsList.class);
			SavedSearches jobItem = AppModel.getAppModel().savedSearches
					.get((Integer) v.getTag());
			nexit.putExtra("searchKey", jobItem.searchKey);
			nexit.putExtra("regionIso", jobItem.region);
			nexit.putExtra("logRecent", false);
			// request_code 2 and "GET" are handed to JobsList, together with the alert's search
			// key and region.
			nexit.putExtra("request_code", 2);
			nexit.putExtra("HTTP_METHOD", "GET");
			startActivity(nexit);
		}
	}

	/*
	 * onConfigurationChanged
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each configuration change rebuilds the layout and sends the alerts request again.
		updateView();
	}

	/*
	 * updateView()
	 */
	private void updateView() {
		setContentView(R.layout.job_alerts);

		final String str = getString(R.string.jobs_alerts);
		AppModel.fix_language(screen_title, str, tf);
		this.jobAlertListView = ((ListView) findViewById(R.id.job_alert_list));
		BaytServiceManager task = new BaytServiceManager();
		// first load from cache.
		if (AppModel.getAppModel().savedSearches.size() <= 0) {
			// Loads the cached copy only when nothing is in memory yet.
			AppModel.getAppModel().getCacheObject(this, 6);
		}
		if (AppModel.getAppModel().savedSearches.size() > 0) {
			final JobAlertsAdapter adapter = new JobAlertsAdapter(this,
					android.R.layout.simple_list_item_1,
					AppModel.getAppModel().savedSearches);
			this.jobAlertListView.setAdapter(adapter);
			// With data already on screen, the refresh runs without a progress indicator.
			task.showProgress = false;
		}

		// now hit the service to load the current alerts.
		this.request_url = "/jobs/alerts/";
		// Runs even when cached data is shown, so the list is refreshed from the server each time.
		task.execute(this.request_url, 6, this, "GET", postData);
	}

	@Override
	 protected void onStart() {
		
	  super.onStart();
	  EasyTracker.getInstance().setContext(this);
      EasyTracker.getTracker().trackView("My Job Alerts");
	}

	/*
	 * onCreate
	 */

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	/*
	 * onRequestSuccess()
	 */
	public void onRequestSuccess(final String jsonRep, final int request_code) {
		// A 401 signs in again; that answer (code 0) comes here before the request is sent again.
		if (request_code == 0)
			return;
		System.out.println("JobAlerts JSON result " + jsonRep);
	    JSONObject jsonObj = null;
	    JSONArray jobAlerts;

		if (null != jsonRep && jsonRep != "") {
			try {
				jsonObj = new JSONObject(jsonRep);
				if (jsonObj.getJSONArray("jobAlerts") != null) {
	
				jobAlerts = jsonObj.getJSONArray("jobAlerts");
				// The list is replaced, not appended to, and entries with alertID 0 are dropped.
				// If parsing fails partway, the previous list is kept.
				ArrayList<SavedSearches> alerts = new ArrayList<SavedSearches>();
				for (int i = 0; i < jobAlerts.length(); i++) {
					SavedSearches searchAlert = new SavedSearches(jobAlerts
							.getJSONObject(i));
					if (searchAlert.alertID != 0) {
						alerts.add(searchAlert);
					}

				}
				// Replaces the shared list, which is the same list the adapter and onClick index
				// into.
				AppModel.getAppModel().savedSearches = alerts;
				}
			} catch (JSONException e) {
			}
		}

		// Only a non-empty result is cached. An empty one drops the cached copy and swaps in
		// empty_layout, which replaces the list view.
		if (AppModel.getAppModel().savedSearches != null && AppModel.getAppModel().savedSearches.size() > 0) {
			final JobAlertsAdapter adapter = new JobAlertsAdapter(this,
					android.R.layout.simple_list_item_1,
					AppModel.getAppModel().savedSearches);
			this.jobAlertListView.setAdapter(adapter);
			// Writes the cache under the request code, 6 here, which is the id updateView loads
			// from.
			AppModel.getAppModel().setCacheObject(this, request_code);
		} else {
			// Removes the app-private file named after the request code, "6" for this request.
			deleteFile(Integer.toString(request_code));
			setContentView(R.layout.empty_layout);
			final TextView msg = (TextView) findViewById(R.id.diplayMessage);
			final Typeface tf = Farsi.GetFarsiFont(this);
			final String str = getString(R.string.default_txt_job_alerts);
			AppModel.fix_language(msg, str, tf);
			msg.setText(Farsi.Convert(str));
			// Makes links inside the message text clickable.
			msg.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/*
	 * onRequestFailure()
	 */
	public void onRequestFailure(int error_code, int request_code) {

	}

	/*
	 * JOB ALERTS ADAPTER
	 */
	class JobAlertsAdapter extends ArrayAdapter<SavedSearches> {

		public JobAlertsAdapter(final Context context,
				final int textViewResourceId,
				final ArrayList<SavedSearches> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			View row = convertView;
			if (null == row) {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				// Chooses the English or Arabic row layout only when a new row is inflated;
				// recycled rows keep the layout they were built with.
				if (AppModel.getAppModel().isLanguageEnglish()) {
					row = inflater.inflate(R.layout.job_alerts_item, null);
					ImageView disclosure = ((ImageView) row.findViewById(R.id.disclosure));
					disclosure.setImageResource(R.drawable.disclosure);
				} else {
					row = inflater.inflate(R.layout.ar_job_alerts_item, null);
					ImageView arDisclosure = ((ImageView)row.findViewById(R.id.ar_disclosure));
					arDisclosure.setImageResource(R.drawable.ar_disclosure);
				}
			}
			
			label = (TextView) row.findViewById(R.id.job_alert_last_run_date_text);
			AppModel.fix_language(label,
					getString(R.string.job_alert_last_run_date), tf);

			label = (TextView) row.findViewById(R.id.job_alert_keyword_text);
			AppModel.fix_language(label,
					getString(R.string.job_alert_keyword), tf);

			final TextView alertNameTV = ((TextView) row
					.findViewById(R.id.alertName));
			final TextView searchKeyTV = ((TextView) row
					.findViewById(R.id.searchKey));
			final TextView newResultsTV = ((TextView) row
					.findViewById(R.id.newResults));
			final TextView lastRunDateTV = ((TextView) row
					.findViewById(R.id.lastRunDate));

			final SavedSearches rowItem = getItem(position);
			AppModel.fix_language(alertNameTV, rowItem.alertName,
					tf);
			AppModel.fix_language(searchKeyTV, rowItem.searchKey, tf);
			AppModel.fix_language(lastRunDateTV, rowItem.lastRunDate,
					tf);
			AppModel.fix_language(newResultsTV,
					Integer.toString(rowItem.newResults), tf);

			// hide textview if value is below 1
			if (rowItem.newResults <= 0) {
				// INVISIBLE keeps the badge's space, so rows stay aligned. A count of 0 is hidden
				// and 3 is shown.
				newResultsTV.setVisibility(View.INVISIBLE);
			} else {
				newResultsTV.setVisibility(View.VISIBLE);
			}

			// The adapter's context is the JobAlerts instance, so row clicks reach its onClick.
			row.setOnClickListener((View.OnClickListener) getContext());

			// The position tag is what onClick uses to index savedSearches.
			row.setTag(position);
			return row;
		}
	}
}
