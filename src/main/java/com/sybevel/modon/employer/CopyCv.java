/*
 * Posts a request to copy a CV into an employer folder as soon as the screen is created, and shows
 * the server's reply message as a toast. The CV id, folder id, folder title and a key choosing
 * between them come from intent extras. copyCv sends the request with code 127 and passes this
 * activity as the callback target; onRequestSuccess acts on that code alone.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyCv extends Activity implements IHttpRequester {
	/**
	 * All four are read from the intent in onCreate before copyCv runs. key must not be null,
	 * because copyCv calls equals on it.
	 */
	private String cv_id,folder_id,folder_title,key;
	ImageView reg_btnCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cv_id = getIntent().getExtras().getString("cv_id");
		folder_id = getIntent().getExtras().getString("folder_id");
		folder_title = getIntent().getExtras().getString("folder_title");
		key = getIntent().getExtras().getString("key");
		
		setContentView(R.layout.copy_cv);
		
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		reg_btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Runs on every creation, so re-creating the activity sends the copy request again.
		copyCv();
	}
	
    @Override
	public void onRequestSuccess(String json, int request_code) {
		switch(request_code) {
		case 127:
			Log.d("key: ", "Copy cv Successfully " + json);
			JSONObject obj_new;
			String result;
			try {
				obj_new = new JSONObject(json);
					// Only the first element of share_cv is read, and its message is flattened
					// from HTML to plain text before display.
					JSONArray obj_arr = obj_new.getJSONArray("share_cv");
					JSONObject obj_reg = null;
					obj_reg = obj_arr.getJSONObject(0);
					result = obj_reg.getString("message");
					Toast.makeText(getApplicationContext(), Html.fromHtml(result).toString(), Toast.LENGTH_LONG).show();
					
			} 
			catch (JSONException e)
			{
				// A malformed response is only logged, and no toast appears.
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// Failures are only logged; the screen stays open with no message to the user.
		Log.d("key: ", "Copy cv Fail ");
	}
	
	// copies into an existing folder when opened from the folder list, otherwise into a new folder by title
	private void copyCv()
	{
		// Both branches post to the same path with the same code. They differ only in the second
		// field, folder_id or folder_title.
		if(key.equals("list"))
		{
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("cvid", cv_id);
			postValues.put("folder_id", folder_id);
			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "CV Coping...";
			task.execute("/emp/cv/copy/",127, this, "POST",postValues);
		}
		else
		{
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("cvid", cv_id);
			postValues.put("folder_title", folder_title);
			BaytServiceManager task = new BaytServiceManager();
			task.progressMsg = "CV Coping...";
			task.execute("/emp/cv/copy/",127, this, "POST",postValues);
		}
	}
}
