/*
 * Shows a list of jobs loaded through BaytRequestManager, whose answers come back to
 * onRequestSuccess or onRequestFailure. The first answer decides the screen: a page with no jobs
 * swaps in the empty layout; otherwise the title is set, the footer is added when more results
 * remain, and the adapter is created over jobs. Later pages append to jobs and refresh the
 * adapter. pageIndex, loadedJobs and totalResults carry the paging state between answers. The
 * adapter routes row taps back to onClick, which records the row in AppModel.jobs_list_pos for
 * highlighting and opens the job.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.model.SavedSearches;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.util.Farsi;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists jobs: a keyword search page by page (extra "request_code" 2, with "searchKey" and
 * "regionIso") or the jobs recommended for the user (request_code 1). Each loaded page starts with
 * an ad entry. A keyword search is added to the recent searches with its result count unless
 * "logRecent" is false. Tapping a job opens JobDetail.
 */
public class JobsList extends Activity implements IHttpRequester, View.OnClickListener {

	private ListView jobsListView;
	private TextView title;
	private View footer;
	/**
	 * Created on the first answer that has jobs; later pages only notify it.
	 */
	private JobsListAdapter adapter;
	/**
	 * Jobs and ad entries in list order; row positions and row tags index into it.
	 */
	private ArrayList<Jobs> jobs = new ArrayList<Jobs>();
	private String searchKey;
	private String regionIso;
	private boolean logRecent;
	private int request_code;
	/**
	 * The last page received; 0 until the first answer arrives.
	 */
	private int pageIndex = 0;
	/**
	 * Counts jobs only, not ad entries, so it can be compared with totalResults.
	 */
	private int loadedJobs = 0;
	/**
	 * The server's count or, when that is absent, the number of jobs loaded so far.
	 */
	private int totalResults = 0;
	private Typeface tf;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Jobs List");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jobs_list);
		tf = Farsi.GetFarsiFont(this);

		Intent i = getIntent();
		searchKey = i.getStringExtra("searchKey");
		regionIso = i.getStringExtra("regionIso");
		// logRecent defaults to true and request_code to 2, so an intent without extras runs a
		// keyword search that is recorded.
		logRecent = i.getBooleanExtra("logRecent", true);
		request_code = i.getIntExtra("request_code", 2);

		Button back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JobsList.this.onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.title);
		jobsListView = (ListView) findViewById(R.id.listview);

		// The footer's label loads the next page of a keyword search.
		footer = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
		footer.findViewById(R.id.footerTextView).setOnClickListener(this);
		// Gives the footer its More label and hides its spinner before the footer is ever shown.
		resetFooter();

		// A new list starts with no row highlighted.
		AppModel.getAppModel().jobs_list_pos = -1;

		if (request_code == 1)
			BaytRequestManager.loadRecommendedJobs(this);
		else
			BaytRequestManager.searchJobs(this, searchKey, regionIso, 1);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.footerTextView) {
			((TextView) footer.findViewById(R.id.footerTextView)).setText(getString(R.string.msg_loading));
			footer.findViewById(R.id.progressMoreJobs).setVisibility(View.VISIBLE);
			// Asks for the page after the last one received; the label and spinner are reset when
			// the answer or the failure arrives.
			BaytRequestManager.searchJobs(this, searchKey, regionIso, pageIndex + 1);
		} else {
			// A job row; its tag is its position in jobs. Ad rows have no listener.
			int pos = (Integer) v.getTag();
			// Stored before the refresh, so getView draws this row highlighted.
			AppModel.getAppModel().jobs_list_pos = pos;
			adapter.notifyDataSetChanged();

			Intent nexit = new Intent(this, JobDetail.class);
			nexit.putExtra("JobId", jobs.get(pos).jobID);
			startActivity(nexit);
		}
	}

	/**
	 * The answer holds "jobs", the jobs of the page, and "totalResults", the number of jobs the
	 * whole search finds. Entries with jobID 0 are skipped.
	 */
	public void onRequestSuccess(String jsonRep, int request_code) {
		// A 401 signs in again with the stored credentials; that answer (code 0) comes here
		// before the request is sent again.
		if (request_code == 0)
			return;
		// A parse error keeps whatever was collected before it, and the page still counts as
		// received.
		ArrayList<Jobs> pageJobs = new ArrayList<Jobs>();
		try {
			JSONObject jsonObj = new JSONObject(jsonRep);
			JSONArray jobPosts = jsonObj.getJSONArray("jobs");
			for (int i = 0; i < jobPosts.length(); i++) {
				Jobs job = new Jobs(jobPosts.getJSONObject(i));
				if (job.jobID != 0)
					pageJobs.add(job);
			}
			// Example: with 20 jobs loaded, a page of 10 and no totalResults, the total becomes
			// 30. loadedJobs then also reaches 30, so the footer goes away.
			if (!jsonObj.isNull("totalResults"))
				totalResults = jsonObj.getInt("totalResults");
			else
				totalResults = loadedJobs + pageJobs.size();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Counted even when parsing failed, so a further tap asks for the next page number.
		pageIndex++;

		// Added at the front so the newest search comes first; only the first page of a keyword
		// search is recorded.
		if (request_code == 2 && pageIndex == 1 && logRecent) {
			SavedSearches recent = new SavedSearches();
			recent.searchKey = searchKey;
			recent.region = regionIso;
			recent.totalResults = totalResults;
			AppModel.getAppModel().recentSearches.add(0, recent);
		}

		// An ad entry goes before each page that has jobs, so a page of 10 jobs adds 11 entries,
		// and row positions include the ads.
		if (pageJobs.size() > 0) {
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_UNIT_ID");
			adView.loadAd(new AdRequest());
			jobs.add(new Jobs(adView));
			jobs.addAll(pageJobs);
			loadedJobs += pageJobs.size();
		}

		if (pageIndex == 1) {
			if (loadedJobs == 0) {
				// display no data view
				setContentView(R.layout.empty_layout);
				TextView msg = (TextView) findViewById(R.id.diplayMessage);
				String str = getString(R.string.msg_noJobToDisplay);
				AppModel.fix_language(msg, str, tf);
				return;
			}
			if (request_code == 1)
				AppModel.fix_language(title, getString(R.string.recommended_jobs), tf);
			else
				AppModel.fix_language(title, Integer.toString(totalResults) + " " + getString(R.string.job_results_found), tf);
			// The footer must be added before the adapter is set.
			if (request_code == 2 && loadedJobs < totalResults)
				jobsListView.addFooterView(footer);
			// The resource id is handed to ArrayAdapter, but getView draws every row itself.
			adapter = new JobsListAdapter(this, android.R.layout.simple_list_item_1, jobs);
			jobsListView.setAdapter(adapter);
		} else {
			resetFooter();
			// A page with no jobs also ends paging, even when totalResults says more exist.
			if (pageJobs.size() == 0 || loadedJobs >= totalResults)
				jobsListView.removeFooterView(footer);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Failures are ignored apart from giving the footer its label back.
	 */
	public void onRequestFailure(int error_code, int request_code) {
		// The paging state is untouched, so tapping More again asks for the same page.
		resetFooter();
	}

	private void resetFooter() {
		((TextView) footer.findViewById(R.id.footerTextView)).setText(getString(R.string.More));
		footer.findViewById(R.id.progressMoreJobs).setVisibility(View.GONE);
	}

	class JobsListAdapter extends ArrayAdapter<Jobs> {

		public JobsListAdapter(Context context, int textViewResourceId, ArrayList<Jobs> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Two row types, so an ad row is never handed back to bind a job.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Gives 1 for an ad entry and 0 for a job, matching the two types counted above.
			return getItem(position).adView != null ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Jobs rowItem = getItem(position);
			// An ad entry is shown as its own AdView.
			if (rowItem.adView != null)
				return rowItem.adView;

			// A recycled row is always a job row, because ad rows have their own view type.
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				if (AppModel.getAppModel().isLanguageEnglish())
					row = inflater.inflate(R.layout.job_list_item, null);
				else
					row = inflater.inflate(R.layout.ar_job_list_item, null);
			}

			TextView jobTitleTV = (TextView) row.findViewById(R.id.jobTitle);
			TextView companyAndRegionTV = (TextView) row.findViewById(R.id.jobRegionAndCompany);
			TextView postedOnText = (TextView) row.findViewById(R.id.jobPostedOnText);
			TextView postedDateTV = (TextView) row.findViewById(R.id.job_posted_date);
			TextView friendsCountTV = (TextView) row.findViewById(R.id.jobFriendsCount);

			AppModel.fix_language(jobTitleTV, rowItem.jobTitle, tf);
			AppModel.fix_language(companyAndRegionTV, rowItem.companyName + " - " + rowItem.region, tf);
			AppModel.fix_language(postedOnText, getString(R.string.postedOn), tf);
			AppModel.fix_language(postedDateTV, rowItem.postedOnDate, tf);

			// Friends from the loaded social media who work at the company.
			if (rowItem.friendsWorking > 0) {
				AppModel.fix_language(friendsCountTV, Integer.toString(rowItem.friendsWorking) + " " + getString(R.string.job_detail_friends_count), tf);
				friendsCountTV.setVisibility(View.VISIBLE);
			} else {
				// Hidden when the count is zero, so a reused row does not keep another job's
				// count.
				friendsCountTV.setVisibility(View.GONE);
			}

			// The context is this JobsList, which implements OnClickListener; the tag tells
			// onClick which entry was tapped.
			row.setOnClickListener((View.OnClickListener) getContext());
			row.setTag(position);

			// The arrow, and for the tapped row (jobs_list_pos) the hover look.
			ImageView disclosure = (ImageView) row.findViewById(R.id.disclosure);
			ImageView list_left_side = (ImageView) row.findViewById(R.id.list_left_side);
			// Reset on each bind because rows are recycled; otherwise a reused row would keep the
			// highlight of another position.
			list_left_side.setVisibility(View.GONE);
			if (AppModel.getAppModel().isLanguageEnglish())
				disclosure.setImageResource(R.drawable.modon_list_arrow);
			else
				disclosure.setImageResource(R.drawable.modon_listingmenuarrowarabic);
			disclosure.setBackgroundColor(Color.WHITE);
			// jobs_list_pos is a position in jobs, so it lines up with the adapter's positions,
			// ads included.
			if (position == AppModel.getAppModel().jobs_list_pos) {
				if (AppModel.getAppModel().isLanguageEnglish())
					disclosure.setImageResource(R.drawable.modon_list_hover);
				else
					disclosure.setImageResource(R.drawable.modon_listingmenuarrowarabic_hover);
				disclosure.setBackgroundColor(getResources().getColor(R.color.modon_theme_color));
				list_left_side.setVisibility(View.VISIBLE);
			}

			return row;
		}
	}
}
