/*
 * Describes one company-size option as an id and the text shown for it. getCompanySizes turns a
 * JSON array of {"value","displayName"} objects into a list of these, and CompanySizeAdapter shows
 * such a list in a spinner. The list always starts with a placeholder whose id is "0".
 */
package com.sybevel.modon.employer.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanySize{
	String id, displayName;
	/**
	 * Needed so that getCompanySizes, which uses no fields of the object, can be called on an
	 * empty instance.
	 */
	public CompanySize(){
		
	}
	public CompanySize(String cid, String ct){
		id = cid;
		displayName = ct;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getDisplay_name() {
		return displayName;
	}

	public void setDisplay_name(String company_size) {
		this.displayName = company_size;
	}
	
	/**
	 * Returns a new list each time. Element 0 is the placeholder, with id "0" and the text
	 * R.string.corp_size, followed by the entries in array order. A null array gives only the
	 * placeholder. For example, [{"value":"2","displayName":"11-50"}] gives the placeholder and
	 * then ("2","11-50").
	 */
	public List<CompanySize> getCompanySizes(JSONArray jArr){
		List<CompanySize> list = new ArrayList<CompanySize>();
		// Needs AppModel's applicationContext to be set before the call.
		list.add(new CompanySize("0",AppModel.getAppModel().applicationContext.getString(R.string.corp_size)));
		if(jArr!=null) {
			for (int i = 0; i < jArr.length(); i++) {
	        	JSONObject jObj = null;
	        	// An entry without "value" or "displayName" makes getString throw. That entry is
	        	// logged and skipped, and the loop goes on with the next one.
	        	try {
					jObj = jArr.getJSONObject(i);
					if(jObj.getString("value")!=null){
						list.add(new CompanySize(jObj.getString("value"), jObj.getString("displayName")));
					}
				} catch (JSONException e) {
					Log.d("mydebug", "Company Size error "+ e.getMessage() );
				}
	        }
		} else {
			return list;
		}
		return list;
	}
	
	
	/**
	 * A non-static inner class, so it is created from an instance, as in size.new
	 * CompanySizeAdapter(list, context). getItemId is always 0, so a selection must be read by
	 * position or through getItem.
	 */
	public class CompanySizeAdapter extends BaseAdapter{
		List<CompanySize> ct;
		Context cx;
		public CompanySizeAdapter (List<CompanySize> c, Context cc){
			ct = c;
			cx = cc;
		}

		@Override
		public int getCount() {
			return ct.size();
		}

		@Override
		public Object getItem(int arg0) {
			return ct.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getDropDownView(int arg0, View convertView, ViewGroup arg2) {
			if(convertView==null) {
				LayoutInflater inflater=(LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
			}
			TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
			text1.setText(ct.get(arg0).getDisplay_name());
			text1.setTag(ct.get(arg0).getId());
			return convertView;
		}
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if(convertView==null) {
				LayoutInflater inflater=(LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(android.R.layout.simple_spinner_item, null);
			}
			TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
			text1.setText(ct.get(arg0).getDisplay_name());
			text1.setTag(ct.get(arg0).getId());
			return convertView;
		}
	}

	
}
