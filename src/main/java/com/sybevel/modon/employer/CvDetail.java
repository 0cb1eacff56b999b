/*
 * Loads one CV's HTML from the server into a WebView and offers two actions: e-mailing the CV
 * through a sliding popup, and copying it by opening FolderList. onCreate wires the views, reads
 * the cvid and icode extras, then requests the CV with code 124. The popup's Done button posts a
 * request with code 125. onRequestSuccess tells the two replies apart by that code, rendering the
 * HTML for 124 and toasting the server message for 125. cv_id and icode are set once in onCreate
 * and reused by both requests.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.activities.SlidingPanel;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvDetail extends Activity implements IHttpRequester,View.OnClickListener{
	 private Animation animShow, animHide;
	 private SlidingPanel spopup;
	 private String request_url ="";
	 String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	 ImageView backtoHomeBtn;
	 Button btn_share,btnCopyCv;
	 Button btn_back;
	 private WebView cvDetailView;
	 String cv_id,icode;
	EditText email_input;
	private AlertDialog sendEmailDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cv_detail);
		
		btn_share = (Button) findViewById(R.id.btn_share);
		btnCopyCv = (Button) findViewById(R.id.btnCv);
		cvDetailView = (WebView) findViewById(R.id.cvDetail_view);
		btn_back = (Button) findViewById(R.id.btn_back);
		backtoHomeBtn = (ImageView) findViewById(R.id.backtoHomeBtn);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		
		spopup = (SlidingPanel) findViewById(R.id.popup_window_email_cv);
		// Hidden at start; only the share button's toggle makes it visible.
		spopup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this,R.anim.popup_hide);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				spopup.setVisibility(View.GONE);
				spopup.startAnimation(animHide);
			}
		});
		
		email_input = (EditText) findViewById(R.id.editText1);
		Button btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Map<String, String> postValues = new HashMap<String, String>();
				// Trimmed so that surrounding spaces neither fail the pattern nor reach the
				// server.
				String tmp = email_input.getText().toString().trim(); 
				postValues.put("cvid", cv_id);
				postValues.put("email", tmp);
				postValues.put("icode", icode);
				
				// Logs every posted value, including the typed address, before any validation.
				Set<Entry<String, String>> set = postValues.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					
					Log.d("mydebug","Key: " + entry.getKey() + " Value: " + entry.getValue());
				
				}
				
				// An empty field or a malformed address only sets an error on the field and sends
				// nothing. Only a matching address posts the share request.
				if (tmp.length()==0){
					email_input.setError("Require");
				}

				else if (!tmp.matches(EMAIL_PATTERN)){
					email_input.setError("Email not valid");
				}
				else {
					BaytServiceManager task = new BaytServiceManager();
					task.progressMsg = "Cv Email...";
					// CvDetail.this is needed because a plain this here would be the click
					// listener.
					task.execute("/emp/cv/share/",125, CvDetail.this, "POST",postValues);
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				spopup.setVisibility(View.GONE);
				spopup.startAnimation(animHide);
			}
		});
	
		backtoHomeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent in = new Intent(getApplicationContext(),Home.class);
				startActivity(in);
			}
			
		});
		
		// Read after the listeners are set but before cvDetailFunc, which needs both values. The
		// keys match the ones CVList puts.
		cv_id = getIntent().getExtras().getString("cvid");
		icode = getIntent().getExtras().getString("icode");
		
		cvDetailFunc();
		
		btn_share.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Swaps the two button backgrounds so the pressed action shows its hover image;
				// the copy button does the reverse.
				btn_share.setBackgroundResource(R.drawable.sharehover);
				btnCopyCv.setBackgroundResource(R.drawable.copycv);
				
				// toggle the e-mail popup
				if(spopup.isShown()) {
					spopup.setVisibility(View.GONE);
					spopup.startAnimation(animHide);
		    	}
		    	else
		    	{
		    		spopup.setVisibility(View.VISIBLE);
		    		spopup.startAnimation(animShow);
		    	}
			}
		});
		
		btnCopyCv.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				btn_share.setBackgroundResource(R.drawable.share);
				btnCopyCv.setBackgroundResource(R.drawable.copycvhover);
				
				// FolderList receives only the CV id, under "cvid".
				Intent in = new Intent(getApplicationContext(), FolderList.class);
				in.putExtra("cvid", cv_id);
				startActivity(in);
			}
		});
		}
	
		/**
		 * Sends nothing when icode is "0" and shows a toast instead. Otherwise the id and icode go
		 * both into the URL and into the POST body; for example, cv_id "12" with icode "5" gives
		 * /cv/view/12/?icode=5.
		 */
		private void cvDetailFunc()
		{
			Map<String, String> postValues = new HashMap<String, String>();
			postValues.put("cv_id", cv_id);
			postValues.put("icode", icode);
			
			if(icode.equals("0"))
			{
				Toast.makeText(getApplicationContext(), "icode=0", Toast.LENGTH_LONG).show();
			}
			else
			{
				request_url = "/cv/view/"+ cv_id +"/?icode="+icode;
				BaytServiceManager task = new BaytServiceManager();
				task.progressMsg = "Cv Detail...";
				task.execute(request_url,124, this, "POST",postValues);
			}
		}

		/**
		 * Required by View.OnClickListener; every button here uses its own anonymous listener
		 * instead.
		 */
		@Override
		public void onClick(View v) 
		{
			
		}

		@Override
		public void onRequestSuccess(String json, int request_code) 
		{
			switch(request_code)
			{
				case 124:
					
					Log.d("key: ", "CV Detail " + json);
					JSONObject obj_new;
					try 
					{
						obj_new = new JSONObject(json);
						JSONArray obj_arr = obj_new.getJSONArray("viewCV");
						
						JSONObject obj_reg = null ;
						// Only the first element of viewCV is used, and its cvHTML is the fragment
						// placed into the page below.
						obj_reg = obj_arr.getJSONObject(0);
						String suc = obj_reg.getString("cvID");
						String result = obj_reg.getString("cvHTML");
						
						// The CV arrives as an HTML fragment, so it is wrapped in a page with
						// left-aligned text. It is loaded as given, so '#', '%' and non-ASCII text
						// stay as they are.
						String header = "<!DOCTYPE html><html><head></head><body style=\"text-align:left\">";
						
						cvDetailView.loadDataWithBaseURL(null, header+result+"</body>", "text/html", "UTF-8", null);
						// keep link navigation inside the WebView
						cvDetailView.setWebViewClient(new WebViewClient()
						{
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url)
							{
								view.loadUrl(url);
								return true;
							}
						});
					} 
					catch (JSONException e) 
					{
						// A reply without viewCV, with an empty array or with missing fields
						// leaves the WebView blank, and the error is only logged.
						e.printStackTrace();
					}
					break;
				case 125:
					Log.d("key: ", "CV Email " + json);
					JSONObject obj_new1;
					try {
						obj_new1 = new JSONObject(json);
						JSONArray obj_arr1 = obj_new1.getJSONArray("share_cv");
							
							JSONObject obj_reg1 = null ;
							obj_reg1 = obj_arr1.getJSONObject(0);
							String status = obj_reg1.getString("status");
							String result = obj_reg1.getString("message");
							
							// The server message may contain HTML, so it is flattened to plain
							// text for the toast.
							Toast.makeText(getApplicationContext(),Html.fromHtml(result).toString(), Toast.LENGTH_LONG).show();
					 
						}
					catch (JSONException e) {
									e.printStackTrace();
											}
					 break;
			}
		}

		@Override
		public void onRequestFailure(int error_code, int request_code) {
			// Both failures are only logged; the page and the popup stay as they were.
			switch(request_code) {
			case 124:
				Log.d("key: ", "CV Detail Fail");
				break;
				
			case 125:
				Log.d("key: ", "CV Email Error");
				break;
				
			}
		}

}
