/*
 * Lists the employer's saved searches and opens the matching CV list when one is tapped. onCreate
 * wires the header buttons and sends a POST under request code 130. onRequestSuccess parses the
 * reply into ssdata, then either swaps the screen for an empty-state layout or binds SSAdapter to
 * the list. A tap stores the row position in AppModel's save_searches_list_pos, which SSAdapter
 * reads to highlight that row, and starts CvsListNew with the row's agent_id and the tag
 * "saved_searches".
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class SavedSearches extends Activity implements IHttpRequester {
	ListView SaveSearcheslistview;
	ImageView save_search_back,save_search_backtoHomeBtn;
	SSAdapter adapter;
	/**
	 * Filled only by onRequestSuccess and read by index in both SSAdapter and the click handler,
	 * so a row's position is its index here.
	 */
	List<SSModel> ssdata = new ArrayList<SSModel>();
	String agent_id;
	ImageView btn_back;
	
	/**
	 * Inflated with no parent in onCreate so it can later be handed to setContentView when no
	 * searches come back.
	 */
	View empty_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.saved_searches);
		save_search_back = (ImageView) findViewById(R.id.back);
		save_search_backtoHomeBtn = (ImageView) findViewById(R.id.save_search_backtoHomeBtn);
		
		empty_layout = View.inflate(this, R.layout.nocv_layout, null);
		
		save_search_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
			
		});
		save_search_backtoHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Home in this
				// task, this one included.
				Intent in = new Intent(getApplicationContext(), Home.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				
				
			}
			
		});

		SaveSearchesList();
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
		switch (request_code) {

		case 130:
			Log.d("key: ", "Get Search List Successfully " + json);

			// getString throws when an entry lacks one of the four keys; the catch then keeps the
			// entries already added and drops the rest, e.g. if the third of five entries has no
			// frequency, ssdata ends with two.
			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray obj_arr = jsonObject
						.getJSONArray("saved_searches");
				for (int i = 0; i < obj_arr.length(); i++) {
					JSONObject ssobj = obj_arr.getJSONObject(i);
					String agent_id = ssobj.getString("agent_id");
					String title = ssobj.getString("title");
					String frequency = ssobj.getString("frequency");
					String last_run = ssobj.getString("last_run");
					
					ssdata.add(new SSModel(agent_id, title, frequency, last_run));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// ssdata starts as an empty list, so the size test decides; a parse failure on the
			// first entry also lands here.
			if (ssdata == null || ssdata.size() == 0){
				// Replacing the content view drops the list and both header buttons from onCreate,
				// so the empty layout's own back button is wired below.
				setContentView(empty_layout);
				//set text properly
				TextView displayMessage = (TextView) empty_layout.findViewById(R.id.diplayMessage);
				TextView view =(TextView) empty_layout.findViewById(R.id.job_detail_title);
				ImageView backBtn =(ImageView) empty_layout.findViewById(R.id.btn_back);
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();			
					}
				});;
				String msg = getString(R.string.msg_noSearchToDisplay);
				displayMessage.setText(msg);
			}
			else {		
			SaveSearcheslistview = (ListView) findViewById(R.id.SaveSearcheslistview);
			adapter = new SSAdapter();
			SaveSearcheslistview.setAdapter(adapter);
			SaveSearcheslistview
					.setOnItemClickListener(new ListView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {

							// Stored in AppModel so getView can compare each row against it;
							// notifyDataSetChanged rebinds the visible rows so the old highlight
							// is cleared and the new one drawn.
							AppModel.getAppModel().save_searches_list_pos = pos;
							adapter.notifyDataSetChanged();
							agent_id = ssdata.get(pos).getAgentID();
							Intent in = new Intent(getApplicationContext(),
									CvsListNew.class);
							in.putExtra("agent_id", agent_id);
							in.putExtra("tag", "saved_searches");
							startActivity(in);

						}

					});
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		switch (request_code) {
		case 130:

			Log.d("key: ", "Get Search List Fail ");
			break;

		case 118:

			Log.d("key: ", "Get Search List Fail ");
			break;

		default:
			break;
		}

	}

	private void SaveSearchesList() {

		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Searches List...";
		// POST with no body; the reply comes back through onRequestSuccess or onRequestFailure
		// with code 130.
		task.execute("/emp/saved-search/list/",
				130, SavedSearches.this, "POST", null);

	}

	/**
	 * Inner class so it reads ssdata directly; the row count follows ssdata's size.
	 */
	public class SSAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ssdata.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates only when there is no recycled view; English uses one row layout and every
			// other language the Arabic variant.
			if (convertView == null) {

				LayoutInflater inflater = getLayoutInflater();
				if(AppModel.getAppModel().preferredLanguage.equals("en")){
				view = inflater.inflate(R.layout.save_searches_list_item, null);
				}else{
					view = inflater.inflate(R.layout.ar_save_searches_list_item, null);
				}
			}

			// Each field shows a localized label, ": " and the value, so label L and value V read
			// "L: V".
			TextView agentTitle = (TextView) view.findViewById(R.id.agentTitle);
			agentTitle
					.setText(getResources().getString(R.string.agent_title)
							+ ": " + ssdata.get(pos).getAgentTitle()
									.toString());

			TextView frequency = (TextView) view.findViewById(R.id.frequency);
			frequency.setText(getResources().getString(R.string.frquency) 
									+ ": " + ssdata.get(pos).getFrequency()
									.toString());

			TextView last_run = (TextView) view.findViewById(R.id.last_run);
			last_run.setText(getResources().getString(R.string.last_run) + ": "
					+ ssdata.get(pos).getLastRun().toString());
			
			
			// Marker, arrow and background are reset on every bind because a recycled view may
			// still carry the highlight from another row.
			ImageView list_left_side = (ImageView) view.findViewById(R.id.list_left_side);
			list_left_side.setVisibility(View.INVISIBLE);
			 
			ImageView disclosure = (ImageView) view.findViewById(R.id.disclosure);
						
			if(AppModel.getAppModel().preferredLanguage.equals("en")){
				disclosure.setImageResource(R.drawable.modon_list_arrow);
				disclosure.setBackgroundColor(Color.WHITE);
			}else{
				disclosure.setImageResource(R.drawable.modon_list_arrow_arabic);
				disclosure.setBackgroundColor(Color.WHITE);
			}
			
			// Only the row whose position equals save_searches_list_pos gets the hover arrow, the
			// visible left marker and the theme-colour background.
			if (pos == AppModel.getAppModel().save_searches_list_pos) {
				
				if(AppModel.getAppModel().preferredLanguage.equals("en")){
					disclosure.setImageResource(R.drawable.modon_list_hover);
					list_left_side.setVisibility(View.VISIBLE);
					disclosure.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
				}else{
					disclosure.setImageResource(R.drawable.modon_list_hover_arabic);
					list_left_side.setVisibility(View.VISIBLE);
					disclosure.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
				}
			}
			
			return view;
		}

	}

	/**
	 * Holds the four strings read from one saved_searches entry; they are set in the constructor
	 * and only read afterwards.
	 */
	public class SSModel {
		private String agent_id;
		private String title;
		private String frequency;
		private String last_run;

		public SSModel(String agent_id, String title, String frequency,
				String last_run) {

			this.agent_id = agent_id;
			this.title = title;
			this.frequency = frequency;
			this.last_run = last_run;

		}

		public String getAgentID() {
			return agent_id;
		}

		public String getAgentTitle() {
			return title;
		}

		public String getFrequency() {
			return frequency;
		}

		public String getLastRun() {
			return last_run;
		}

	}
}
