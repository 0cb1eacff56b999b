/*
 * Employer login screen: it collects a username and password and posts them, together with the
 * device's GCM registration id, to the session endpoint. On success it stores the credentials in
 * SESSION_STATE through ObscuredSharedPreferences and opens the employer dashboard. Cancel opens
 * Home and finishes this screen; the other buttons open password recovery and registration.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

public class EmpLogin extends Activity implements IHttpRequester {

	Button btnforgotpassword, btnLogin, btnReg;
	ImageView btnCancel;
	private EditText username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_login);
		btnforgotpassword = (Button)findViewById(R.id.btnforgotpassword);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		username = (EditText)findViewById(R.id.emp_name);
		password = (EditText)findViewById(R.id.emp_password);
		btnReg = (Button)findViewById(R.id.btnReg);
		btnCancel = (ImageView)findViewById(R.id.btnCancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), Home.class);
				startActivity(in);
				finish();
				
			}
		});
		
		
		btnforgotpassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), ForgotPassword.class);
				startActivity(in);
				
			}
		});
		
		btnReg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent nexit=new Intent(EmpLogin.this,Registration.class);
			    startActivity(nexit);
			}
		});
		
		/*
		 * Login Button
		 */
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If no id exists yet, registration starts, but regId is not read again, so this
				// request still sends the empty id.
				String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				if (regId.equals("")) {
				  GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
				}
				
				String user_name = username.getText().toString();
				String user_password = password.getText().toString();
				Map<String, String> postValues = new HashMap<String, String>();
				postValues.put("username", user_name);
				postValues.put("password", user_password);
				postValues.put("android_registration_id", regId);
				
				BaytServiceManager task = new BaytServiceManager();
				// Uses request code 0; the service manager reports back through this activity's
				// onRequestSuccess or onRequestFailure.
				task.execute("/auth/session2/", 0, EmpLogin.this, "POST",
						postValues);
				
				String eventCategory = "Session";
				String eventAction = "Login";
				String eventLabel = "with user/pwd";
				long dimension = 0;
				// The login analytics event is sent on every tap, before and regardless of the
				// server's answer.
				EasyTracker.getTracker().trackEvent(
						eventCategory, eventAction, eventLabel, dimension);
				
			}
		});
		
		
	}
	
	

	@Override
	public void onRequestSuccess(String json, int request_code) {
		
		/*
		 * Redirect to EmpHome
		 */
		
		Log.d("Login onRequestSuccess ", json);
		
		// saving login info
		SharedPreferences.Editor editor = new ObscuredSharedPreferences(this, getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE)).edit();
		// The fields are read again at response time, so what gets stored is their content when
		// the reply arrives.
		editor.putString("username", username.getText().toString());
		editor.putString("password", password.getText().toString());
		editor.commit();
		
		Intent in = new Intent(getApplicationContext(), EmpHome.class);
		// finish is not called, so this screen stays on the back stack beneath EmpHome.
		startActivity(in);
		
		
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

}
