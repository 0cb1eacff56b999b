/*
 * Loads the employer's personal profile with a GET, using request code 106, and shows each field
 * as a bold title over its value. The fields go into a vertical container that is built by hand in
 * code. The request is sent in onCreate and again in every onResume, and createListofData redraws
 * the container from each response. While drawing, the values are also stored in profile_data
 * under keys "1", "2" and so on. The button passes that map to EditProfile.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewProfile extends Activity implements IHttpRequester{
	LinearLayout view_profile_container;
	Button btn_back,btn_take_picture;
	/**
	 * Maps a 1-based position, as a string, to a field "value", in the order the fields were
	 * shown. It is empty until the first response has been parsed.
	 */
	HashMap<String, String> profile_data = new HashMap<String, String>();
	/**
	 * The key for the next field to be stored. It goes up only when a field is actually added.
	 */
	int position = 1;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_profile);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		view_profile_container = (LinearLayout) findViewById(R.id.view_profile_container);
		btn_take_picture = (Button) findViewById(R.id.btn_take_picture);
		btn_take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ViewProfile.this, EditProfile.class);
				// HashMap is Serializable, so the whole map goes into the intent. If the button is
				// tapped before any response arrives, EditProfile gets an empty map.
				i.putExtra("profile_data", profile_data);
				startActivity(i);
			}
		});
		BaytServiceManager task = new BaytServiceManager();
		// Request code 106 is the code that onRequestSuccess checks for to parse this response.
		task.execute("/emp/profile/view-personal-info/", 
				106, 
				ViewProfile.this,
				"GET",
				null);
	}

	private void createListofData(JSONArray data) {
		// Clears rows and fields from an earlier response so repeated loads do not stack, and
		// numbers this load's fields from 1 again.
		view_profile_container.removeAllViews();
		profile_data.clear();
		position = 1;
		for (int i = 0; i < data.length(); i++){
			// Each entry is parsed inside its own try, so one bad entry does not stop the rest.
			// Both getString calls run before addView, so a bad entry adds no views and does not
			// use up a position. For example, [ok, no "value", ok] gives keys "1" and "2" for the
			// first and third fields.
			try {
				JSONObject obj = data.getJSONObject(i);
				// The Arabic branch differs from the other only in right-aligning both texts.
				if (AppModel.getAppModel().isLanguageArabic()) {
					TextView formTitle = new TextView(this);
					// setPadding takes pixels, while setTextSize(14) is in scaled pixels, so the
					// spacing does not scale with the font setting.
					formTitle.setPadding(0, 10, 0, 0);
					formTitle.setGravity(Gravity.RIGHT);
					formTitle.setTypeface(null, Typeface.BOLD);
					formTitle.setTextSize(14);
					formTitle.setTextColor(Color.BLACK);
					formTitle.setText(obj.getString("displayName"));
					
					TextView fieldTitle = new TextView(this);
					fieldTitle.setTextColor(Color.BLACK);
					fieldTitle.setGravity(Gravity.RIGHT);
					fieldTitle.setPadding(0, 5, 0, 10);
					fieldTitle.setText(obj.getString("value"));
					view_profile_container.addView(formTitle);
					view_profile_container.addView(fieldTitle);
					profile_data.put(Integer.toString(position), obj.getString("value"));
					position++;
				} else {
					TextView formTitle = new TextView(this);
					formTitle.setPadding(0, 10, 0, 0);
					formTitle.setTypeface(null, Typeface.BOLD);
					formTitle.setTextSize(14);
					formTitle.setTextColor(Color.BLACK);
					formTitle.setText(obj.getString("displayName"));
					
					TextView fieldTitle = new TextView(this);
					fieldTitle.setTextColor(Color.BLACK);
					fieldTitle.setPadding(0, 5, 0, 10);
					fieldTitle.setText(obj.getString("value"));
					view_profile_container.addView(formTitle);
					view_profile_container.addView(fieldTitle);
					profile_data.put(Integer.toString(position), obj.getString("value"));
					position++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}	
	}
	
	@Override
	public void onRequestSuccess(String result, int requestCode) {
		switch (requestCode) {
			case 106:
				try {
					// The response must be an object with a "profile" array. If it cannot be
					// parsed, the views from the last good load stay on screen.
					JSONArray jobj = new JSONObject(result).getJSONArray("profile");
					createListofData(jobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onRequestFailure(int errorCode, int requestCode) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaytServiceManager task = new BaytServiceManager();
		task.execute("/emp/profile/view-personal-info/", 
				106, 
				ViewProfile.this,
				"GET",
				null);
	}

}
