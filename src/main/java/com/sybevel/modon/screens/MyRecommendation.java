/*
 * Shows the user's recommendations in three switchable tabs (received, sent and pending), each
 * drawn from a list held in the shared AppModel singleton and drawn by the inner ArrayAdapter.
 * onCreate first fills any empty list from its cache slot so something appears at once. It then
 * starts a chain of GET requests in which each reply handler starts the next one (31 received, 32
 * given, 33 pending asks, 34 invitations), and each handler rebuilds its tab and rewrites its
 * cache file. Row buttons start POST actions (delete 35 or 38, publish 36, unpublish 37, remind
 * 39), whose replies come back through onRequestSuccess or onRequestFailure by request id. The
 * fields deleteRecommendation, remindrecommendation and listItem hold the item or button of an
 * action in flight between tap and reply, and also guard against a second tap.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.RecommendationTypes;
import com.sybevel.modon.model.Recommendations;
import com.sybevel.modon.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with three tabs (received, sent, pending) backed by the shared lists in AppModel. Request
 * ids 31–39 identify server calls, and 31, 32 and 34 (the whole pending list) are also the cache
 * slot numbers and cache file names for those lists.
 */
public class MyRecommendation extends Activity implements OnClickListener, IHttpRequester
{
	/**
	 * Number shown on the pending badge (myrec_pending_req_count). It counts item rows of the
	 * pending list, not header rows. It is reset in onCreate and at the start of request 33,
	 * raised by 33 and 34 by the length of each reply array, and lowered by pending deletes, never
	 * below zero.
	 */
	private int totalPendingCount;
	/**
	 * Each of the three ListViews holds a RecommendationListAdapter over the matching AppModel
	 * list. The reply handlers cast getAdapter() back to that class, so a list view must exist
	 * before a reply that updates it in place.
	 */
	private ListView listViewReceivedRec;
	private ListView listViewSentRec;
	private ListView listViewPending;
	/**
	 * Shown only on a first load with all three lists empty. It is dismissed at the end of request
	 * 34 or on any failed request.
	 */
	private ProgressDialog progressDialog;
	private PopupWindow popup;
	/**
	 * Item whose delete request is in flight, or null. While it is set, onClick ignores further
	 * trash taps. Both replies clear it.
	 */
	private Recommendations deleteRecommendation;
	/**
	 * Item whose remind request is in flight, or null. While it is set, onClick ignores remind
	 * taps.
	 */
	private Recommendations remindrecommendation;
	/**
	 * The tapped publish, unpublish or remind button, kept so that the reply can change its image
	 * or hide it. Its tag is the row's Recommendations. While it is set, publish and unpublish
	 * taps are ignored.
	 */
	private View listItem;
	/**
	 * Header rows of the pending list, built by requests 33 and 34. Pending deletes lower their
	 * pendingCount and remove them at zero. onCreate does not set them, so they stay null until
	 * those requests finish, and a pending delete made before then leaves the header and the badge
	 * as they are.
	 */
	private Recommendations pendingSentHeader;
	private Recommendations pendingReceivedHeader;
	
	/**
	 * Reapplies the stored language each time the screen returns, so resources loaded from then on
	 * follow the current preferredLanguage setting.
	 */
	protected void onResume() {
		super.onResume();
		updateLangLocale();

	}
	
	/**
	 * Reports a screen view to analytics each time the activity becomes visible. The tracker is
	 * given this context first.
	 */
	@Override
	protected void onStart() {
	  super.onStart();
	  EasyTracker.getInstance().setContext(this);
	  EasyTracker.getTracker().trackView("My Recommendation");     
	 }
	
	/**
	 * For one of the three tab areas, shows either its placeholder child (the no_received_rec,
	 * no_sent_rec or no_pending_rec id) or every other child, never both. Any other layout id is
	 * ignored. For example, isEmpty=false on the received area hides no_received_rec and shows the
	 * list view that onCreate added.
	 */
	private void setLayoutEmpty (boolean isEmpty, LinearLayout layout)
	{
		if (layout.getId() == R.id.myrec_list_area) {
			for (int pos = 0; pos < layout.getChildCount(); pos++) {
				View v = layout.getChildAt(pos);
				if (v.getId() == R.id.no_received_rec) {
					if (isEmpty)
						v.setVisibility(View.VISIBLE);
					else
						v.setVisibility(View.GONE);
				} else {
					if (isEmpty)
						v.setVisibility(View.GONE);
					else
						v.setVisibility(View.VISIBLE);
				}
			}
			// When the area is empty and has no placeholder child with that id, a centred TextView
			// with the no-recommendation text is added as the last child. After removeAllViews in
			// a reply handler this path always runs for an empty list.
			if (isEmpty && layout.findViewById(R.id.no_received_rec) == null) {
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				tv.setTextColor(getResources().getColor(R.color.empty_layout_text_color));
				tv.setTextSize(22);
				tv.setText(R.string.DEFAULT_TXT_NO_RECEIVED_RECOMMENDATION);
				layout.addView(tv);
			}
		} else if (layout.getId() == R.id.myrec_list_area_sent) {
			for (int pos = 0; pos < layout.getChildCount(); pos++) {
				View v = layout.getChildAt(pos);
				if (v.getId() == R.id.no_sent_rec) {
					if (isEmpty)
						v.setVisibility(View.VISIBLE);
					else
						v.setVisibility(View.GONE);
				} else {
					if (isEmpty)
						v.setVisibility(View.GONE);
					else
						v.setVisibility(View.VISIBLE);
				}
			}
			if (isEmpty && layout.findViewById(R.id.no_sent_rec) == null) {
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				tv.setTextColor(getResources().getColor(R.color.empty_layout_text_color));
				tv.setTextSize(22);
				tv.setText(R.string.DEFAULT_TXT_NO_RECEIVED_RECOMMENDATION);
				layout.addView(tv);
			}
		} else if (layout.getId() == R.id.myrec_list_area_pending) {
			for (int pos = 0; pos < layout.getChildCount(); pos++) {
				View v = layout.getChildAt(pos);
				if (v.getId() == R.id.no_pending_rec) {
					if (isEmpty)
						v.setVisibility(View.VISIBLE);
					else
						v.setVisibility(View.GONE);
				} else {
					if (isEmpty)
						v.setVisibility(View.GONE);
					else
						v.setVisibility(View.VISIBLE);
				}
			}
			if (isEmpty && layout.findViewById(R.id.no_pending_rec) == null) {
				TextView tv = new TextView(this);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				tv.setTextColor(getResources().getColor(R.color.empty_layout_text_color));
				tv.setTextSize(22);
				tv.setText(R.string.DEFAULT_TXT_NO_RECEIVED_RECOMMENDATION);
				layout.addView(tv);
			}
		}
	}
	
	/**
	 * Reads preferredLanguage (default "en") into AppModel, sets it as the default Locale, and
	 * updates the base context's resources. Later getString calls and isLanguageEnglish checks
	 * then follow that language. The new Configuration carries only the locale.
	 */
	private void updateLangLocale(){
	   // Getting preferredLanguage
	   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	   AppModel.getAppModel().preferredLanguage = prefs.getString("preferredLanguage", "en");
	   
	   // Setting Language/Locale
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
	   
	}

	/**
	 * The locale is applied before setContentView because the choice between the plain and ar_
	 * layouts, and every string they load, depend on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		updateLangLocale();
    	if (AppModel.getAppModel().isLanguageEnglish()) this.setContentView(R.layout.my_recommendation);
    	else this.setContentView(R.layout.ar_my_recommendation);
    	
    	// The back and ask buttons and the three tab labels all go to onClick, which branches on
    	// the view id.
    	findViewById(R.id.myrec_backtoHomeBtn).setOnClickListener(this);
    	findViewById(R.id.askrec_ask_email).setOnClickListener(this);
    	findViewById(R.id.myrec_pending_req).setOnClickListener(this);
    	findViewById(R.id.myrec_recvd_req).setOnClickListener(this);
    	findViewById(R.id.myrec_sent_req).setOnClickListener(this);
    	this.totalPendingCount = 0;
    	
    	// Created here but executed only at the end, after the cached lists are on screen.
    	BaytServiceManager task = new BaytServiceManager();
    	// Only an empty shared list is read from its cache slot. A list already filled in this
    	// process is shown as it is, and the refresh chain then replaces it.
    	if (AppModel.getAppModel().myrecrecommendations.size() <= 0)
    	{
    		AppModel.getAppModel().getCacheObject(this, 31);
    	}
    	if(AppModel.getAppModel().myrecrecommendations != null && AppModel.getAppModel().myrecrecommendations.size()>0)
		{
    		// Each tab inflates my_rec_received into its area and keeps the ListView from inside
    		// it. The adapter uses the AppModel list itself, so later changes to that list show
    		// after notifyDataSetChanged.
    		RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1, 
    				AppModel.getAppModel().myrecrecommendations);
    		LayoutInflater inflater = getLayoutInflater();
    		View viewChild = inflater.inflate(R.layout.my_rec_received, null);
    		LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area);
    		
    		listViewReceivedRec = (ListView) viewChild.findViewById(R.id.recommendation_listview);
    		listViewReceivedRec.setAdapter(adapter);
    		layoutParent.addView(viewChild);
		}
    	else {
    		// With nothing cached, the area shows its placeholder until a reply arrives.
    		setLayoutEmpty (true, (LinearLayout)findViewById(R.id.myrec_list_area));
    	}	
    	
    	//sent recommendations
    	if (AppModel.getAppModel().mysentrecommendations.size() <= 0)
    	{
    		// Sent recommendations follow the same cache-then-show steps, using slot 32.
    		AppModel.getAppModel().getCacheObject(this, 32);
    	}
    	if(AppModel.getAppModel().mysentrecommendations != null && AppModel.getAppModel().mysentrecommendations.size()>0)
		{
    		RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1, 
    				AppModel.getAppModel().mysentrecommendations);
    		LayoutInflater inflater = getLayoutInflater();
    		View viewChild = inflater.inflate(R.layout.my_rec_received, null);
    		LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area_sent);
    		
    		listViewSentRec = (ListView) viewChild.findViewById(R.id.recommendation_listview);
    		listViewSentRec.setAdapter(adapter);
    		layoutParent.addView(viewChild);
		} else {
    		setLayoutEmpty (true, (LinearLayout)findViewById(R.id.myrec_list_area_sent));
    	}
    	
    	
    	if (AppModel.getAppModel().mypendinginvitation.size() <= 0)
    	{
    		// Slot 34 holds the whole pending list, headers included, as written by requests 33
    		// and 34.
    		AppModel.getAppModel().getCacheObject(this, 34);
    	}
    	if(AppModel.getAppModel().mypendinginvitation != null && AppModel.getAppModel().mypendinginvitation.size()>0)
		{
    		// The badge counts only item rows, because header rows have a pendingCount other than
    		// -1. For example, a cached [ask header, 2 asks, invitation header, 1 invitation]
    		// gives a badge of 3.
    		this.totalPendingCount = 0;
    		RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1, 
    				AppModel.getAppModel().mypendinginvitation);
    		LayoutInflater inflater = getLayoutInflater();
    		View viewChild = inflater.inflate(R.layout.my_rec_received, null);
    		LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area_pending);
    		
    		listViewPending = (ListView) viewChild.findViewById(R.id.recommendation_listview);
    		listViewPending.setAdapter(adapter);
    		layoutParent.addView(viewChild);
    		
    		for (Recommendations rec : AppModel.getAppModel().mypendinginvitation) {
    			if (rec.pendingCount == -1) this.totalPendingCount++;
    		}
    		TextView pending_count = (TextView) findViewById(R.id.myrec_pending_req_count);
    		pending_count.setText( Integer.toString(totalPendingCount) );
    		
		} else {
    		setLayoutEmpty (true, (LinearLayout)findViewById(R.id.myrec_list_area_pending));
    	}
    	
    	
    	// Only when nothing at all can be shown is a blocking, non-cancelable dialog put up. The
    	// placeholders are hidden so that their text does not show under it before data arrives.
    	if (AppModel.getAppModel().mypendinginvitation.size() == 0 && AppModel.getAppModel().mysentrecommendations.size() == 0 
    			&& AppModel.getAppModel().myrecrecommendations.size() == 0) {
    		progressDialog = ProgressDialog.show(this, "", "", false, false);
    		setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area));
    		setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area_sent));
    		setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area_pending));
    	}

    	// Starts the chain with request 31. Each later request is started from the finally block
    	// of the previous reply, so the four always run in order.
    	task.showProgress = false;
    	String url = "/social/recommendations/received/";
    	task.execute(url, 31, this, "GET", null);
	}
	
	/**
	 * Adapter used by all three tabs. A row is either a header (pendingCount other than -1), which
	 * shows only its header section with a count, or an item row with name, position, message and
	 * the buttons its kind allows. Buttons and rows get the hosting activity as their click
	 * listener and their Recommendations as tag, so it must be built with this activity as
	 * context.
	 */
	public class RecommendationListAdapter extends ArrayAdapter<Recommendations> 
	{  
		public RecommendationListAdapter(Context context, int textViewResourceId, ArrayList<Recommendations> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			// Six view types, matching the values 0 to 5 that getItemViewType returns.
			return 6;
		}

		/**
		 * ListView reuses a convertView only for a row of the same view type, so a row whose
		 * buttons were shown for one kind is never handed to another kind. Headers, sent
		 * recommendations and any other item rows are type 0. For example, an unpublished received
		 * recommendation is 1, and a pending ask that can no longer be reminded is 5.
		 */
		@Override
		public int getItemViewType(int position) {
			int viewType = 0;
			Recommendations rowItem = getItem(position);
			
			if (rowItem.pendingCount == -1) {
				if (rowItem.type == RecommendationTypes.RECEIVED_RECOMMENDATION && !rowItem.isPublished) {
					viewType = 1;
				} else if (rowItem.type == RecommendationTypes.RECEIVED_RECOMMENDATION && rowItem.isPublished) {
					viewType = 2;
				} else if (rowItem.type == RecommendationTypes.PENDING_SENT_INVITATION && rowItem.canRemind) {
					viewType = 3;
				} else if (rowItem.type == RecommendationTypes.PENDING_SENT_INVITATION && !rowItem.canRemind) {
					viewType = 5;
				} else if (rowItem.type == RecommendationTypes.PENDING_RECEIVED_INVITATION) {
					viewType = 4;
				}
			}
			
			return viewType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row is reused as it is. A new one is inflated from the plain or ar_ row
			// layout, matching the language.
			View row = convertView;
			Recommendations rowItem = getItem(position);
			
			if (row == null) 
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				if (AppModel.getAppModel().isLanguageEnglish()) row = inflater.inflate(R.layout.my_rec_list_item, null);
				else row = inflater.inflate(R.layout.ar_my_rec_list_item, null);
			}

			// Header row: the data, separator and button sections are hidden and only the header
			// text is shown.
			if (rowItem.pendingCount != -1) {

				row.findViewById(R.id.myrec_button_section).setVisibility(View.GONE);
				row.findViewById(R.id.myrec_separator).setVisibility(View.GONE);
				row.findViewById(R.id.myrec_data_section).setVisibility(View.GONE);
				
				if (rowItem.type == RecommendationTypes.PENDING_SENT_INVITATION) {
					String headerText = getString (R.string.myrec_section_head_pending_rec);
					// Every "2" in the resource text is replaced by the header's count. For
					// example, a count of 4 turns each "2" into "4".
					headerText = headerText.replace("2", Integer.toString(rowItem.pendingCount));
					((TextView) row.findViewById(R.id.myrec_header_text)).setText(headerText);
				} else if (rowItem.type == RecommendationTypes.PENDING_RECEIVED_INVITATION) {
					String headerText = getString (R.string.myrec_section_head_pending_inv);
					headerText = headerText.replace("2", Integer.toString(rowItem.pendingCount));
					((TextView) row.findViewById(R.id.myrec_header_text)).setText(headerText);
				}

				row.findViewById(R.id.myrec_header_section).setVisibility(View.VISIBLE);

			} else {

				// All five buttons are looked up, but only those for this row's kind are changed
				// below. The others keep the visibility of the layout or of the reused row, which
				// view types keep to the same kind.
				ImageButton btnPublish = (ImageButton) row.findViewById(R.id.myrec_action_btn_publish);
				ImageButton btnUnpublish = (ImageButton) row.findViewById(R.id.myrec_action_btn_unpublish);
				ImageButton btnRemind = (ImageButton) row.findViewById(R.id.myrec_action_btn_remind);
				ImageButton btnRecommend = (ImageButton) row.findViewById(R.id.myrec_action_btn_recommend);
				ImageButton btnDelete = (ImageButton) row.findViewById(R.id.myrec_trash_btn);

				if (rowItem.type == RecommendationTypes.RECEIVED_RECOMMENDATION) {
					if (rowItem.isPublished) {
						btnUnpublish.setVisibility(View.VISIBLE);
						btnUnpublish.setTag(rowItem);
						btnUnpublish.setOnClickListener((OnClickListener) getContext());
					} else {
						btnPublish.setVisibility(View.VISIBLE);
						btnPublish.setTag(rowItem);
						btnPublish.setOnClickListener((OnClickListener) getContext());
					}
				} else if (rowItem.type == RecommendationTypes.SENT_RECOMMENDATION) {
					btnDelete.setVisibility(View.GONE);
				} else if (rowItem.type == RecommendationTypes.PENDING_SENT_INVITATION) {
					// The remind button is tagged and wired in both branches. onClick also checks
					// canRemind, so a tap on a spent button sends nothing.
					if (rowItem.canRemind) {
						btnRemind.setVisibility(View.VISIBLE);
						btnRemind.setTag(rowItem);
						btnRemind.setOnClickListener((OnClickListener) getContext());
					} else {
						btnRemind.setVisibility(View.GONE);
						btnRemind.setTag(rowItem);
						btnRemind.setOnClickListener((OnClickListener) getContext());
					}
				} else if (rowItem.type == RecommendationTypes.PENDING_RECEIVED_INVITATION) {
					btnDelete.setVisibility(View.GONE);
					btnRecommend.setVisibility(View.VISIBLE);
					btnRecommend.setTag(rowItem);
					btnRecommend.setOnClickListener((OnClickListener) getContext());
				}

				// The trash button is wired only while visible. It is hidden for sent
				// recommendations and for received invitations.
				if (btnDelete.getVisibility() == View.VISIBLE) {
					btnDelete.setTag(rowItem);
					btnDelete.setOnClickListener((OnClickListener) getContext());
				}

				TextView fullname = (TextView) row.findViewById(R.id.myrec_name);
				fullname.setText(rowItem.fullName);
				
				TextView positionText = (TextView) row.findViewById(R.id.myrec_position);
				positionText.setText(rowItem.position);
				
				TextView description = (TextView) row.findViewById(R.id.myrec_desc);
				description.setText(rowItem.message);
				
				// The whole row also has the activity as its listener and the item as its tag.
				row.setOnClickListener((OnClickListener) getContext());
				row.setTag(rowItem);
			}

			return row;
		}
	}

	/**
	 * Handles replies by request id. In cases 31 to 34, a break inside the try leaves the switch
	 * but the finally block still runs. So an empty, null or unparsable reply still starts the
	 * next request in the chain, and only a failed request ends it.
	 */
	@Override
	public void onRequestSuccess(String response, int request_id) 
	{
    	String requestURL = "";
    	BaytServiceManager task;
    	
		switch (request_id) 
		{
			case 31:
				try 
				{
					// An empty reply leaves the current list, view and cache as they were.
					if (response == null || response == "") 
						break;

					JSONObject jsonObj = new JSONObject(response);
					// org.json's getJSONArray throws JSONException when the key is missing or not
					// an array. That lands in the catch below, with the list not yet cleared.
					if (jsonObj.getJSONArray("receivedRecommendations") == null) 
						break;

					JSONArray receivedRecommendations = jsonObj.getJSONArray("receivedRecommendations");

					// The old list is cleared only once the reply holds the array, so the parsed
					// entries replace it completely.
					AppModel.getAppModel().myrecrecommendations.clear();

					for (int i = 0; i < receivedRecommendations.length(); i++) 
					{
						Recommendations rec = new Recommendations(receivedRecommendations.getJSONObject(i));
						// The type set here is what the adapter, delete and publish code branch
						// on.
						rec.type = RecommendationTypes.RECEIVED_RECOMMENDATION;		
						AppModel.getAppModel().myrecrecommendations.add(rec);
					}

					LayoutInflater inflater = getLayoutInflater();
					View viewChild = inflater.inflate(R.layout.my_rec_received, null);
					LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area);
					// Removing all views drops both the old list view and the placeholder. The
					// setLayoutEmpty call below therefore adds a fresh placeholder whenever the
					// new list is empty.
					layoutParent.removeAllViews();

					listViewReceivedRec = (ListView) viewChild.findViewById(R.id.recommendation_listview);
					RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1,
							AppModel.getAppModel().myrecrecommendations);

					listViewReceivedRec.setAdapter(adapter);
					layoutParent.addView(viewChild);

					// The old cache file is deleted before slot 31 is written again from the new
					// list.
					this.deleteFile("31");
					AppModel.getAppModel().setCacheObject(this, 31);
					if (AppModel.getAppModel().myrecrecommendations != null && AppModel.getAppModel().myrecrecommendations.size() != 0) setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area));
					else setLayoutEmpty(true, (LinearLayout)findViewById(R.id.myrec_list_area));
				} 
				catch (JSONException e)
				{
					System.out.println("MyRecommendaions JSONException: " + e.toString());
				}
				finally
				{
					// Runs whatever happened above, so request 32 always follows 31's reply.
					task = new BaytServiceManager();
					task.showProgress = false;
					requestURL = "/social/recommendations/given/";
					task.execute(requestURL, 32, this, "GET", null);
				}
				break;

			case 32:

				// Sends this analytics event on every reply to request 32.
				EasyTracker.getTracker().trackEvent("Activity", "Recommendation Submitted", "", 0L);

				try 
				{
					if (response == null || response == "") 
						break;

					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getJSONArray("givenRecommendations") == null) 
						break;

					JSONArray sentRecommendations = jsonObj.getJSONArray("givenRecommendations");

					// Replaced only once the reply holds the array, as for request 31.
					AppModel.getAppModel().mysentrecommendations.clear();

					for (int i = 0; i < sentRecommendations.length(); i++) 
					{
						Recommendations rec = new Recommendations(sentRecommendations.getJSONObject(i));
						rec.type = RecommendationTypes.SENT_RECOMMENDATION;		
						AppModel.getAppModel().mysentrecommendations.add(rec);
					}

					LayoutInflater inflater = getLayoutInflater();
					View viewChild = inflater.inflate(R.layout.my_rec_received, null);
					LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area_sent);
					layoutParent.removeAllViews();

					listViewSentRec = (ListView) viewChild.findViewById(R.id.recommendation_listview);
					RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1,
							AppModel.getAppModel().mysentrecommendations);

					listViewSentRec.setAdapter(adapter);
					layoutParent.addView(viewChild);

					this.deleteFile("32");
					AppModel.getAppModel().setCacheObject(this, 32);
					if (AppModel.getAppModel().mysentrecommendations != null && AppModel.getAppModel().mysentrecommendations.size() != 0) setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area_sent));
					else setLayoutEmpty(true, (LinearLayout)findViewById(R.id.myrec_list_area_sent));
				} 
				catch (JSONException e)
				{
					System.out.println("MyRecommendaions JSONException: " + e.toString());
				}
				finally
				{
					task = new BaytServiceManager();
					task.showProgress = false;
					requestURL = "/social/recommendations/pending_ask_for_recommendations/";
					task.execute(requestURL, 33, this, "GET", null);
				}
				break;

			case 33:
				try 
				{
					if (response == null || response == "")
						break;

					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getJSONArray("pendingAskForRecommendations") == null) 
						break;

					JSONArray pendingAskForRecommendations = jsonObj.getJSONArray("pendingAskForRecommendations");

					// Request 33 rebuilds the pending list from scratch, and request 34 then adds
					// the invitations after it.
					AppModel.getAppModel().mypendinginvitation.clear();
					totalPendingCount = 0;

					// A header row goes first, only when there are asks. For example, 3 asks give
					// [header, a1, a2, a3] and a badge of 3.
					if (pendingAskForRecommendations.length() > 0)	{
						Recommendations rec = new Recommendations(pendingAskForRecommendations.length());
						rec.type = RecommendationTypes.PENDING_SENT_INVITATION;
						this.pendingSentHeader = rec;
						totalPendingCount += pendingAskForRecommendations.length();
			    		AppModel.getAppModel().mypendinginvitation.add(rec);
					}
					TextView pending_count = (TextView) findViewById(R.id.myrec_pending_req_count);
		    		pending_count.setText( Integer.toString(totalPendingCount) );

					for (int i = 0; i < pendingAskForRecommendations.length(); i++)
					{
						Recommendations rec = new Recommendations(pendingAskForRecommendations.getJSONObject(i));
						rec.type = RecommendationTypes.PENDING_SENT_INVITATION;		
						AppModel.getAppModel().mypendinginvitation.add(rec);
					}

					LayoutInflater inflater = getLayoutInflater();
					View viewChild = inflater.inflate(R.layout.my_rec_received, null);
					LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area_pending);
					layoutParent.removeAllViews();

					listViewPending = (ListView) viewChild.findViewById(R.id.recommendation_listview);
					RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1,
							AppModel.getAppModel().mypendinginvitation);

					listViewPending.setAdapter(adapter);
					layoutParent.addView(viewChild);

					// Saved under 34, not 33, because slot 34 names the whole pending list.
					// Request 34 saves it again after adding invitations.
					this.deleteFile("34");
					AppModel.getAppModel().setCacheObject(this, 34);
				} 
				catch (JSONException e)
				{
					System.out.println("MyRecommendaions JSONException: " + e.toString());
				}
				finally
				{
					// Request 34 is always started next, even if this reply could not be used.
					task = new BaytServiceManager();
					task.showProgress = false;
					requestURL = "/social/recommendations/invitations/";
					task.execute(requestURL, 34, this, "GET", null);
				}
				break;
				
			case 34:
				try 
				{
					if (response == null || response == "")
						break;

					JSONObject jsonObj = new JSONObject(response);
					if (jsonObj.getJSONArray("invitations") == null) 
						break;

					JSONArray PendingRecommendations = jsonObj.getJSONArray("invitations");

					// If the list is still empty (no asks from request 33), the pending tab is
					// rebuilt from scratch. Otherwise the invitations are added to the list
					// request 33 left, and the existing adapter is notified.
					if (AppModel.getAppModel().mypendinginvitation.size() == 0)
					{
						if (PendingRecommendations.length() > 0)	{
							Recommendations rec = new Recommendations(PendingRecommendations.length());
							rec.type = RecommendationTypes.PENDING_RECEIVED_INVITATION;
							this.pendingReceivedHeader = rec;
							// The badge adds the invitation count to whatever request 33 set.
							totalPendingCount += PendingRecommendations.length();
							TextView pending_count = (TextView) findViewById(R.id.myrec_pending_req_count);
				    		pending_count.setText( Integer.toString(totalPendingCount) );
				    		AppModel.getAppModel().mypendinginvitation.add(rec);
						}

						for (int i = 0; i < PendingRecommendations.length(); i++)
						{
							Recommendations rec = new Recommendations(PendingRecommendations.getJSONObject(i));
							rec.type = RecommendationTypes.PENDING_RECEIVED_INVITATION;		
							AppModel.getAppModel().mypendinginvitation.add(rec);
						}

						LayoutInflater inflater = getLayoutInflater();
						View viewChild = inflater.inflate(R.layout.my_rec_received, null);
						LinearLayout layoutParent = (LinearLayout)findViewById(R.id.myrec_list_area_pending);
						layoutParent.removeAllViews();

						listViewPending = (ListView) viewChild.findViewById(R.id.recommendation_listview);
						RecommendationListAdapter adapter = new RecommendationListAdapter(this, android.R.layout.simple_list_item_1,
								AppModel.getAppModel().mypendinginvitation);

						listViewPending.setAdapter(adapter);
						layoutParent.addView(viewChild);

						this.deleteFile("34");
						AppModel.getAppModel().setCacheObject(this, 34);
					}
					else
					{
						// Invitations are appended after the sent-asks section in the same list. Any
						// still there (a cached list that request 33 left as it was) are dropped first,
						// so that none is added twice.
						for (int i = AppModel.getAppModel().mypendinginvitation.size() - 1; i >= 0; i--) {
							Recommendations old = AppModel.getAppModel().mypendinginvitation.get(i);
							if (old.type != RecommendationTypes.PENDING_RECEIVED_INVITATION) continue;
							AppModel.getAppModel().mypendinginvitation.remove(i);
							// Header rows are removed here too, but only item rows lower the
							// badge. For example, with a cached [invitation header, i1, i2, i3], a
							// badge of 3 and an empty reply to 33, the loop empties the list and
							// sets the badge to 0. A reply of 2 invitations then gives [header,
							// j1, j2] and a badge of 2.
							if (old.pendingCount == -1) totalPendingCount--;
						}
						((TextView) findViewById(R.id.myrec_pending_req_count)).setText(Integer.toString(totalPendingCount));
						if (PendingRecommendations.length() > 0)	{
							Recommendations rec = new Recommendations(PendingRecommendations.length());
							rec.type = RecommendationTypes.PENDING_RECEIVED_INVITATION;
							this.pendingReceivedHeader = rec;
							totalPendingCount += PendingRecommendations.length();
							TextView pending_count = (TextView) findViewById(R.id.myrec_pending_req_count);
				    		pending_count.setText( Integer.toString(totalPendingCount) );
				    		AppModel.getAppModel().mypendinginvitation.add(rec);
						}

						for (int i = 0; i < PendingRecommendations.length(); i++)
						{
							Recommendations rec = new Recommendations(PendingRecommendations.getJSONObject(i));
							rec.type = RecommendationTypes.PENDING_RECEIVED_INVITATION;		
							AppModel.getAppModel().mypendinginvitation.add(rec);
						}

						((RecommendationListAdapter) this.listViewPending.getAdapter()).notifyDataSetChanged();

						this.deleteFile("34");
						AppModel.getAppModel().setCacheObject(this, 34);
					}

					// Shows or hides the pending placeholder for the whole list, asks and
					// invitations together.
					if (AppModel.getAppModel().mypendinginvitation != null && AppModel.getAppModel().mypendinginvitation.size() != 0) setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area_pending));
					else setLayoutEmpty(true, (LinearLayout)findViewById(R.id.myrec_list_area_pending));
				} 
				catch (JSONException e)
				{
					System.out.println("MyRecommendaions JSONException: " + e.toString());
				}
				finally
				{
					// End of the chain: closes the first-load dialog whether or not this reply
					// could be parsed.
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();	
				}
				break;
				
			// A received delete (35) and a pending-ask delete (38) share this code. The list that
			// holds deleteRecommendation decides what changes. ArrayList contains and remove
			// compare items with equals.
			case 35:
			case 38:
				if (AppModel.getAppModel().myrecrecommendations.contains(deleteRecommendation)) 
				{
					AppModel.getAppModel().myrecrecommendations.remove(deleteRecommendation);

					// The adapter shares this list, so notifying it redraws the tab without
					// building a new one.
					RecommendationListAdapter adapter = (RecommendationListAdapter) listViewReceivedRec.getAdapter();
					adapter.notifyDataSetChanged();

					// Cleared so that onClick accepts the next trash tap.
					deleteRecommendation = null;
					deleteFile("31");
					AppModel.getAppModel().setCacheObject(this, 31);
					
					EasyTracker.getTracker().trackEvent("Activity", "Recommendation Deleted", "", 0L);
					
					if (AppModel.getAppModel().myrecrecommendations != null && AppModel.getAppModel().myrecrecommendations.size() != 0) setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area));
					else setLayoutEmpty(true, (LinearLayout)findViewById(R.id.myrec_list_area));
				}
				else if (AppModel.getAppModel().mysentrecommendations.contains(deleteRecommendation)) 
				{
					AppModel.getAppModel().mysentrecommendations.remove(deleteRecommendation);

					RecommendationListAdapter adapter = (RecommendationListAdapter) listViewSentRec.getAdapter();
					adapter.notifyDataSetChanged();

					deleteRecommendation = null;
					deleteFile("32");
					AppModel.getAppModel().setCacheObject(this, 32);
					
					if (AppModel.getAppModel().mysentrecommendations != null && AppModel.getAppModel().mysentrecommendations.size() != 0) setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area_sent));
					else setLayoutEmpty(true, (LinearLayout)findViewById(R.id.myrec_list_area_sent));
				}
				else
				{
					// Pending item: its header count and the badge are lowered. For example, a
					// header at 2 goes to 1 and the badge from 5 to 4. Deleting the other ask
					// brings the header to 0 and removes it.
					AppModel.getAppModel().mypendinginvitation.remove(deleteRecommendation); 
					
					if (deleteRecommendation.type == RecommendationTypes.PENDING_SENT_INVITATION && this.pendingSentHeader != null) 
					{
						this.pendingSentHeader.pendingCount--;
						// Keeps the badge from going below zero.
						if (totalPendingCount > 0 ) {
							totalPendingCount -= 1;
							TextView pending_count = (TextView) findViewById(R.id.myrec_pending_req_count);
				    		pending_count.setText( Integer.toString(totalPendingCount) );
						}
						
						if (this.pendingSentHeader != null && this.pendingSentHeader.pendingCount == 0) AppModel.getAppModel().mypendinginvitation.remove(this.pendingSentHeader);
						deleteFile("34");
						AppModel.getAppModel().setCacheObject(this, 34);
						
					}
					else if (deleteRecommendation.type == RecommendationTypes.PENDING_RECEIVED_INVITATION  && this.pendingReceivedHeader != null) 
					{
						// Same count handling for an item under the invitations header.
						this.pendingReceivedHeader.pendingCount--;
						if (totalPendingCount > 0 ) {
							totalPendingCount -= 1;
							TextView pending_count = (TextView) findViewById(R.id.myrec_pending_req_count);
				    		pending_count.setText( Integer.toString(totalPendingCount) );
						}
						if (this.pendingReceivedHeader != null && this.pendingReceivedHeader.pendingCount == 0) AppModel.getAppModel().mypendinginvitation.remove(this.pendingReceivedHeader);
						deleteFile("34");
						AppModel.getAppModel().setCacheObject(this, 34);
						
						EasyTracker.getTracker().trackEvent("Activity", "Recommendation Request Deleted", "", 0L);
					}

					((RecommendationListAdapter) listViewPending.getAdapter()).notifyDataSetChanged();
					// Cleared only after the item's type was read above.
					deleteRecommendation = null;
					
					if (AppModel.getAppModel().mypendinginvitation != null && AppModel.getAppModel().mypendinginvitation.size() != 0) setLayoutEmpty (false, (LinearLayout)findViewById(R.id.myrec_list_area_pending));
					else setLayoutEmpty(true, (LinearLayout)findViewById(R.id.myrec_list_area_pending));
				}
				break;

			case 36:
				EasyTracker.getTracker().trackEvent("Activity", "Recommendation publish", "", 0L);
				// listItem is the publish button that was clicked; its image changes at once, and the
				// adapter then draws each row from its rec.isPublished. Cache 31 keeps the new state.
				ImageButton btn_publish = (ImageButton) this.listItem;
		        Recommendations rec = (Recommendations) listItem.getTag();
				rec.isPublished = true;

				if (AppModel.getAppModel().isLanguageEnglish()) btn_publish.setImageResource(R.drawable.unpublish);
				else btn_publish.setImageResource(R.drawable.ar_unpublish);
				((RecommendationListAdapter) listViewReceivedRec.getAdapter()).notifyDataSetChanged();
				deleteFile("31");
				AppModel.getAppModel().setCacheObject(this, 31);
				listItem = null;
				break;

			// Mirror of request 36: marks the item unpublished, swaps the button image back and
			// saves slot 31.
			case 37:
				EasyTracker.getTracker().trackEvent("Activity", "Recommendation unpublish", "", 0L);
				ImageButton btn_unpublish = (ImageButton) this.listItem;
		        Recommendations rec_un = (Recommendations) listItem.getTag();
				rec_un.isPublished = false;

				if (AppModel.getAppModel().isLanguageEnglish()) btn_unpublish.setImageResource(R.drawable.publish);
				else btn_unpublish.setImageResource(R.drawable.ar_publish);
				((RecommendationListAdapter) listViewReceivedRec.getAdapter()).notifyDataSetChanged();
				deleteFile("31");
				AppModel.getAppModel().setCacheObject(this, 31);
				listItem = null;
				break;

			// The remind button is hidden for good. The item's canRemind was already cleared when
			// the request was sent.
			case 39:
				ImageButton remindbtn = (ImageButton) this.listItem;
				remindbtn.setVisibility(View.GONE);
				Toast.makeText(this, "Remind request has been sent", Toast.LENGTH_LONG).show();
				listItem = null;
				remindrecommendation = null;
				break;
		}
	}

	/**
	 * The dialog is closed for any failed request. Failed requests 31 to 34 have no case, so the
	 * chain stops there and the tabs keep what they show. Action failures clear their guard fields
	 * so that the item can be tapped again.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_id) 
	{
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();	
		
		switch (request_id) 
		{
			case 35:
			case 38:
				// Clearing it lets the same item be deleted again. Lists and cache are left as
				// they were.
				deleteRecommendation = null;
				Toast.makeText(this.getBaseContext(), "Could not perform delete action. Error Code: " + Integer.toString(error_code), Toast.LENGTH_LONG).show();
				break;

			case 36:
				Toast.makeText(this.getBaseContext(), "Could not perform publish action. Error Code: " + Integer.toString(error_code), Toast.LENGTH_LONG).show();
				listItem = null;
				break;

			case 37:
				Toast.makeText(this.getBaseContext(), "Could not perform un-publish action. Error Code: " + Integer.toString(error_code), Toast.LENGTH_LONG).show();
				listItem = null;
				break;

			case 39:
				Toast.makeText(this, "Could not send the remind request (" + Integer.toString(error_code) + ")", Toast.LENGTH_LONG).show();
				listItem = null;
				// canRemind, cleared when the request was sent, stays false, so onClick sends
				// nothing for this item again.
				remindrecommendation = null;
				break;
		}
	}

	/**
	 * One listener for the top buttons, the tab labels and every row button. Row buttons carry
	 * their Recommendations as tag, set by the adapter.
	 */
	@Override
	public void onClick(View v)
	{
		if (popup != null && popup.isShowing()) popup.dismiss();
		
		Intent intent;
		Recommendations rec;
		View recv_list = findViewById(R.id.myrec_list_area);
		View pending_list = findViewById(R.id.myrec_list_area_pending);
		View sent_list = findViewById(R.id.myrec_list_area_sent);
		TextView recv = (TextView) findViewById(R.id.myrec_recvd_req);
		TextView pending = (TextView) findViewById(R.id.myrec_pending_req);
		TextView sent = (TextView) findViewById(R.id.myrec_sent_req);

		switch (v.getId()) 
		{
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing Home in the back stack is brought forward
			// and the activities above it, this one included, are finished.
			case R.id.myrec_backtoHomeBtn:
				intent = new Intent(this, Home.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
		    	break;

			// Each tab case shows its own area, hides the other two, and gives its label the
			// highlight colour while the other two labels get the plain one.
			case R.id.myrec_pending_req:
				recv_list.setVisibility(View.GONE);
				sent_list.setVisibility(View.GONE);
				pending_list.setVisibility(View.VISIBLE);
				
				recv.setTextColor(Color.parseColor("#777777"));
    			pending.setTextColor(Color.parseColor("#fbb930"));
    			sent.setTextColor(Color.parseColor("#777777"));    			
				break;

			case R.id.myrec_sent_req:
				recv_list.setVisibility(View.GONE);
				pending_list.setVisibility(View.GONE);
				sent_list.setVisibility(View.VISIBLE);
				
				recv.setTextColor(Color.parseColor("#777777"));
    			pending.setTextColor(Color.parseColor("#777777"));
    			sent.setTextColor(Color.parseColor("#fbb930"));
				break;

			case R.id.myrec_recvd_req:
				sent_list.setVisibility(View.GONE);
				pending_list.setVisibility(View.GONE);
				recv_list.setVisibility(View.VISIBLE);
				
				recv.setTextColor(Color.parseColor("#fbb930"));
    			pending.setTextColor(Color.parseColor("#777777"));
    			sent.setTextColor(Color.parseColor("#777777"));
				break;	
			case R.id.myrec_trash_btn:
				rec = (Recommendations) v.getTag();
				// A new delete starts only when none is in flight.
				if (this.deleteRecommendation == null) DeleteRecommendation(rec);
				break;

			case R.id.myrec_action_btn_publish:
			case R.id.myrec_action_btn_unpublish:
				// listItem is shared with the remind flow, so a publish or unpublish tap is
				// ignored while either request is in flight.
				if (listItem == null) Publish_Unpublish_Remind_Recommendation(v);
				break;

			case R.id.myrec_action_btn_recommend:
		        rec = (Recommendations) v.getTag();
				// Opens the submit screen for this invitation, passed as the "invitation_id"
				// extra. This screen's lists are not refreshed from there.
				String inv_id = rec.invitationId;
		        intent = new Intent(this, SubmitRecommendationWindow.class);
				intent.putExtra("invitation_id", inv_id);
				startActivity(intent);
				break;

			case R.id.myrec_action_btn_remind:
				rec = (Recommendations) v.getTag();
				// listItem is set before the request so that the success handler (39) can hide
				// this button. An item that can no longer be reminded sends nothing, so it sets
				// nothing either.
				if (this.remindrecommendation == null && rec.canRemind) {
					this.listItem = v;
					remindrecommendation(rec);
				}
				break;

			case R.id.askrec_ask_email:
				AskRecommendationByEmail();
				break;
		}
	}

	/**
	 * Only received recommendations send anything. An unpublished one is posted as publish (36), a
	 * published one as unpublish (37), each with its recommendation_id and subsection. listItem is
	 * set first so that the reply can change the button's image. Any other item sends nothing and
	 * leaves listItem null.
	 */
	private void Publish_Unpublish_Remind_Recommendation(View recItem)
	{
		BaytServiceManager task = new BaytServiceManager();
		task.showProgress = true;
		Recommendations rec = (Recommendations) recItem.getTag();

		if (rec.type == RecommendationTypes.RECEIVED_RECOMMENDATION && !rec.isPublished) 
		{
			task.progressMsg = "Publishing Recommendation ...";
	    	this.listItem = recItem;

	    	HashMap<String, String> post = new HashMap<String, String>();
	    	post.put("action_type", "publish");
	    	post.put("recommendation_id", rec.recommendationId);
	    	post.put("subsection", rec.subsection);
	    	task.execute("/social/recommendations/action", 36, this, "POST", post);
 		} 
		else if (rec.type == RecommendationTypes.RECEIVED_RECOMMENDATION && rec.isPublished) 
		{
			task.progressMsg = "Unpublishing Recommendation ...";
	    	this.listItem = recItem;

	    	HashMap<String, String> post = new HashMap<String, String>();
	    	post.put("action_type", "unpublish");
	    	post.put("recommendation_id", rec.recommendationId);
	    	post.put("subsection", rec.subsection);
	    	task.execute("/social/recommendations/action", 37, this, "POST", post);
		}
	}

	/**
	 * A received recommendation is deleted by recommendation_id and subsection (request 35), a
	 * pending ask by request_id (request 38). deleteRecommendation is set so that the shared reply
	 * case can find the item. Other kinds send nothing and leave it null, so the next tap is
	 * accepted.
	 */
	private void DeleteRecommendation(Recommendations rec)
	{
		BaytServiceManager task = new BaytServiceManager();
		task.showProgress = true;
		task.progressMsg = "Deleting ...";

		if (rec.type == RecommendationTypes.RECEIVED_RECOMMENDATION) 
		{
			this.deleteRecommendation = rec;

			HashMap<String, String> post = new HashMap<String, String>();
			post.put("action_type", "delete_recommendation");
			post.put("recommendation_id", rec.recommendationId);
			post.put("subsection", rec.subsection);
			task.execute("/social/recommendations/action", 35, this, "POST", post);
		} 
		else if (rec.type == RecommendationTypes.PENDING_SENT_INVITATION) 
		{
			this.deleteRecommendation = rec;
			HashMap<String, String> post = new HashMap<String, String>();
			post.put("action_type", "delete_request");
			post.put("request_id", rec.requestId);
			task.execute("/social/recommendations/action", 38, this, "POST", post);
		}
	}

	/**
	 * Posts a remind for the ask's request_id as request 39. canRemind is cleared as soon as the
	 * request goes out, so a second tap on the same item sends nothing even before the reply.
	 * Success then hides the button stored in listItem.
	 */
	public void remindrecommendation(Recommendations rec)
	{
		if (rec.canRemind) 
		{
			BaytServiceManager task = new BaytServiceManager();
			task.showProgress = true;
			task.progressMsg = "Reminding ...";
			this.remindrecommendation = rec;

			HashMap<String, String> post = new HashMap<String, String>();
			post.put("action_type", "remind");
			post.put("request_id", rec.requestId);
			task.execute("/social/recommendations/action", 39, this, "POST", post);

			rec.canRemind = false;
		}
	}

	/**
	 * Opens the ask screen. Nothing comes back to this activity from it.
	 */
	private void AskRecommendationByEmail()
	{
		Intent intent = new Intent(this, AskRecommendationWindow.class);
		startActivity(intent);
	}
}
