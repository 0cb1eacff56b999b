/*
 * Sends a password-reset request for the address typed into other_email and shows the server's raw
 * reply in an AlertBox. Submit calls resetPassword, which posts the field with request code 108,
 * and the result comes back through onRequestSuccess. Failures are ignored, so nothing is shown
 * when the request fails.
 */
package com.sybevel.modon.employer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends Activity implements IHttpRequester  {
	EditText other_email;
	Button btnSubmit;
	ImageView reg_btnCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		other_email=(EditText)findViewById(R.id.other_email); 
		reg_btnCancel = (ImageView) findViewById(R.id.reg_btnCancel);
		// The cancel image acts like the system back button.
		reg_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			};
		});
		
		btnSubmit=(Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}
	private void resetPassword(){
		Map<String, String> postValues = new HashMap<String, String>();
		// The text is sent as typed, with no check; an empty field posts an empty "otheremail"
		// value.
		postValues.put("otheremail",other_email.getText().toString());
		
		BaytServiceManager task = new BaytServiceManager();
		task.execute("/auth/forgot-password/", 108, this,"POST", postValues);
	}
	public void onRequestSuccess(String json, int request_code) {
		Log.d("mydebug", "response is : " + json);
		AlertBox ab = new AlertBox(this);
		// The response body is shown as the alert text without being parsed.
		ab.showAlertBox(json);
	}

	public void onRequestFailure(int error_code, int request_code) {		
	}
}
