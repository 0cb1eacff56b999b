/*
 * Displays a list of CVs parsed from a JSON string passed in the launching intent, and opens
 * CvDetail for a tapped row. The intent's tag extra decides which array key is read. onCreate
 * turns each array entry into a CVModel held in cvdata. If nothing was parsed, it swaps the screen
 * to the no-CV layout; otherwise it binds CvAdapter to the list view. The last tapped position is
 * kept in AppModel's shared cv_list_pos, which the adapter reads to highlight that row, so any
 * later instance of this screen highlights it too.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CVList extends Activity{
	
	/**
	 * Filled once in onCreate and then read by position in both the adapter and the click handler,
	 * so list positions index directly into it.
	 */
	List<CVModel> cvdata = new ArrayList<CVModel>();
	ListView CVlistview;
	View empty_layout;
	String icode;
	String tag;
	String cv_id;
	ImageView CVdetails_backtoHomeBtn,Cvdetails_back;
	Button btn_back;
	int tempPos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The intent must carry "json" and "tag" extras. getExtras() returns null when the intent
		// carries no extras at all.
		String json = getIntent().getExtras().getString("json");
		setContentView(R.layout.cv_list);
		
		CVdetails_backtoHomeBtn = (ImageView) findViewById(R.id.CVdetails_backtoHomeBtn);
		// Inflated up front but shown only when no CV is parsed. Its views are then reached
		// through this reference rather than through the activity.
		empty_layout = View.inflate(this, R.layout.nocv_layout, null);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		btn_back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				onBackPressed();
			}
		});
		
		CVdetails_backtoHomeBtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// EmpHome is started without flags, so this screen stays on the stack behind it.
				Intent in = new Intent(getApplicationContext(),EmpHome.class);
				startActivity(in);
			}
			
		});
		
		tag = getIntent().getExtras().getString("tag");
		
		// the CV array is stored under a different key depending on the calling screen
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray obj_arr = null;
			if(tag.equals("search_cv")) {
				 obj_arr = obj.getJSONArray("CVs");
			}
			else if(tag.equals("saved_searches")) {
				 obj_arr = obj.getJSONArray("CVs");
			}
			else if(tag.equals("folder_list_view")) {
				 obj_arr = obj.getJSONArray("folder");
			}
			else if(tag.equals("cv_listing")) {
				 obj_arr = obj.getJSONArray("cvs");
			}
				// Every entry must have all six string fields. A missing field throws
				// JSONException, which ends the loop and keeps only the CVs parsed before it.
				for (int i = 0; i < obj_arr.length(); i++) {
					JSONObject cvobj = obj_arr.getJSONObject(i);
					String cv_id = cvobj.getString("cv_id");
					String icode = cvobj.getString("icode");
					String name = cvobj.getString("name");
					String cv_title = cvobj.getString("cv_title");
					String gender = cvobj.getString("gender");
					String age = cvobj.getString("age");
					cvdata.add(new CVModel(cv_id,icode,name,cv_title,gender,age));
				}
			
			
		} 
		catch (JSONException e) 
		{	
			// Parse errors are only logged. Whatever cvdata already holds is still shown, and an
			// error before the first entry leads to the empty screen.
			e.printStackTrace();
		}
		
		
		// An array with zero entries replaces the whole content with the no-CV layout, so the
		// cv_list views and their buttons are no longer shown.
		if(cvdata==null || cvdata.size()==0)
		{
			setContentView(empty_layout);
			TextView displayMessage = (TextView) empty_layout.findViewById(R.id.diplayMessage);
			ImageView backBtn = (ImageView) empty_layout.findViewById(R.id.back);
			
			backBtn.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					onBackPressed();
				}
			});
			
			
			String msg = getString(R.string.msg_noCVToDisplay);
			displayMessage.setText(msg);
		}
		else
		{
			CVlistview = (ListView) findViewById(R.id.CVlistview);
			final CvAdapter adapter = new CvAdapter();
			CVlistview.setAdapter(adapter);
			
			CVlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3)
				{
					// Stored before notifyDataSetChanged so the redraw highlights the tapped row.
					// It is stored even when the icode check below rejects the row.
					AppModel.getAppModel().cv_list_pos = pos;
					adapter.notifyDataSetChanged();
					
					icode = cvdata.get(pos).getIcode();
					
					// An icode of "0" blocks opening the detail screen; CvDetail makes the same
					// check on the extras it receives.
					if(icode.equals("0"))
					{
						Toast.makeText(getApplicationContext(), "Invalid icode: "+icode, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent in = new Intent(getApplicationContext(),CvDetail.class);
						// "cvid" and "icode" are the keys CvDetail reads in its onCreate.
						in.putExtra("cvid", cvdata.get(pos).getCvID());
						in.putExtra("icode", cvdata.get(pos).getIcode());
						startActivity(in);
					}
					
				}
				
			});
		}
	}
	/**
	 * Only getCount and getView carry data, so rows are identified purely by position in cvdata.
	 */
	public class CvAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() {
			return cvdata.size();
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
		public View getView(final int pos, View convertView, ViewGroup arg2) 
		{
			
			
			// A recycled row keeps the layout it was inflated with. The English or alternate
			// layout is chosen by preferredLanguage only when a new row is inflated.
			if(convertView == null)
			{
				LayoutInflater inflater = getLayoutInflater();
				if(AppModel.getAppModel().preferredLanguage.equals("en"))
					convertView = inflater.inflate(R.layout.cv_list_item, null);
				else
					convertView = inflater.inflate(R.layout.ar_cv_list_item, null);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(cvdata.get(pos).getName().toString());
			TextView cv_title = (TextView) convertView.findViewById(R.id.cv_title);
			cv_title.setText(cvdata.get(pos).getCvTitle().toString());
			TextView gender = (TextView) convertView.findViewById(R.id.gender);
			gender.setText(cvdata.get(pos).getGender().toString()+", ");
			TextView age = (TextView) convertView.findViewById(R.id.age);
			// For example, age "30" is shown as "30" followed by the year_old string, and gender
			// "F" as "F, ".
			age.setText(cvdata.get(pos).getAge().toString()+getResources().getString(R.string.year_old));
			ImageView list_left_side = (ImageView) convertView.findViewById(R.id.list_left_side);
			// Every row is first reset to the plain look because a recycled view may still carry
			// the highlight of the row it showed before. The block below re-applies the highlight
			// only at the selected position.
			list_left_side.setVisibility(View.INVISIBLE);
			ImageView disclosure = (ImageView) convertView.findViewById(R.id.disclosure);
			
			if(AppModel.getAppModel().preferredLanguage.equals("en")) {
				disclosure.setImageResource(R.drawable.modon_list_arrow);
				disclosure.setBackgroundColor(Color.WHITE);
				
			}
			else {
				disclosure.setImageResource(R.drawable.modon_list_arrow_arabic);
				disclosure.setBackgroundColor(Color.WHITE);
			}
				
		
			
			// highlight the last selected row
			if(pos==AppModel.getAppModel().cv_list_pos) {
				// Both language branches set the same theme colour on the side strip and the
				// arrow; they differ only in the hover arrow drawable.
				if(AppModel.getAppModel().preferredLanguage.equals("en")) { 
					disclosure.setImageResource(R.drawable.modon_list_hover);
					list_left_side.setVisibility(View.VISIBLE);
					list_left_side.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
					disclosure.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
				}
				else {  
					disclosure.setImageResource(R.drawable.modon_list_hover_arabic);
					list_left_side.setVisibility(View.VISIBLE);
					list_left_side.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
					disclosure.setBackgroundColor(AppModel.getAppModel().applicationContext.getResources().getColor(R.color.modon_theme_color));
				}
					
			}
			
			return convertView;
		}

	}
	public class CVModel 
	{
	private String cv_id;
	private String icode;
	private	String name;
	private String cv_title;
	private String gender;
	private String age;
		
		public CVModel(String cv_id, String icode, String name, String cv_title, String gender, String age) {
			super();
			this.cv_id = cv_id;
			this.icode = icode;
			this.name = name;
			this.cv_title = cv_title;
			this.gender = gender;
			this.age = age;
		}

		public String getCvID() {
			return cv_id;
		}

		public String getIcode() {
			return icode;
		}

		public String getName() {
			return name;
		}

		public String getCvTitle() {
			return cv_title;
		}

		public String getGender() {
			return gender;
		}

		public String getAge() {
			return age;
		}

	}


}
