/*
 * Each sign-in button marks in isFacebookLogin which kind of sign-in it starts and hands the
 * request to BaytRequestManager. The answer returns through the IHttpRequester callbacks, where
 * onRequestSuccess uses that mark to decide what to store. The Facebook route first runs
 * facebook.authorize when no valid session exists, and onActivityResult forwards every result to
 * facebook.authorizeCallback so that authorization can complete. Cancel, register and
 * forgot-password only move to other screens.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;
import com.sybevel.modon.employer.EmpLogin;
import com.sybevel.modon.employer.ForgotPassword;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytRequestManager;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Job seeker sign-in, with user name and password or with Facebook. On success the credentials,
 * or the Facebook token and expiry, are kept in SESSION_STATE, where Home, SplashActivity and
 * BaytServiceManager read them, and Home is shown. Started with extra "key" = "emp" it hands over
 * to the employer sign-in, EmpLogin.
 */
public class Login extends Activity implements IHttpRequester {

	/**
	 * Set by BaytServiceManager from the loginInfo of each successful sign-in.
	 */
	public static String previousLoginTime = "";

	ImageView btnCancel;
	Button btnLogin;
	ImageButton btnFacebookLogin;
	TextView link_to_register, link_to_forgot_pass;
	private EditText username, password;
	/**
	 * Decides which credentials onRequestSuccess saves. Each button sets it before its request, so
	 * it always names the last sign-in started.
	 */
	private boolean isFacebookLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The employer signs in on its own screen, which also leads to employer registration and
		// forgot-password.
		if ("emp".equals(getIntent().getStringExtra("key"))) {
			// Login finishes at once, so going back from EmpLogin does not return here, and the
			// rest of onCreate, layout included, never runs.
			startActivity(new Intent(this, EmpLogin.class));
			finish();
			return;
		}

		setContentView(R.layout.modon_login);
		username = (EditText)findViewById(R.id.user_name);
		password = (EditText)findViewById(R.id.user_password);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnFacebookLogin = (ImageButton)findViewById(R.id.btnFacebookRegister);
		btnCancel = (ImageView)findViewById(R.id.btnCancel);
		link_to_register = (TextView)findViewById(R.id.link_to_register);
		link_to_forgot_pass = (TextView)findViewById(R.id.link_to_forgot_pass);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), Home.class);
				// CLEAR_TOP returns to an existing Home in the task and closes the screens above
				// it, rather than stacking a second Home.
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				finish();
			}
		});

		link_to_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Login.this, RegisterNewUser.class));
			}
		});

		link_to_forgot_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Login.this, ForgotPassword.class));
			}
		});

		/*
		 * Login Button
		 */
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFacebookLogin = false;
				// Nothing is sent while either field is empty.
				BaytRequestManager.signInWithUserCredentials(Login.this,
						username.getText().toString(), password.getText().toString(), true);
			}
		});

		/*
		 * Facebook Login Button
		 */
		btnFacebookLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFacebookLogin = true;
				// With a still-valid session the Facebook dialog is skipped and the kept token is
				// used directly.
				if (AppModel.getAppModel().facebook.isSessionValid()) {
					BaytRequestManager.signInWithFacebook(Login.this, true);
				} else {
					// The outcome of this authorization may arrive through onActivityResult, which
					// is why that method forwards to authorizeCallback before onComplete can run.
					AppModel.getAppModel().facebook.authorize(Login.this, BaytConstants.facebook_permissions, new Facebook.DialogListener() {

						@Override
						public void onComplete(Bundle values) {
							BaytRequestManager.signInWithFacebook(Login.this, true);
						}

						@Override
						public void onFacebookError(FacebookError e) {
							// Errors are only shown. isFacebookLogin stays true until the next
							// password sign-in resets it.
							Toast.makeText(getBaseContext(), "Facebook Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}

						@Override
						public void onError(DialogError e) {
							Toast.makeText(getBaseContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}

						// Cancelling leaves the user on this screen with nothing sent.
						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The tracker needs its context set before the view is recorded.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Login");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, a Facebook authorization that returns through an activity result
		// never reaches the dialog listener.
		AppModel.getAppModel().facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Code 0 is the accepted sign-in: BaytServiceManager has already marked the user signed in.
	 */
	@Override
	public void onRequestSuccess(String json, int request_code) {
		Log.d("Login onRequestSuccess ", json);
		// Answers to any other request code are ignored here.
		if (request_code != 0)
			return;

		// saving login info
		SharedPreferences appSession = new ObscuredSharedPreferences(this, this.getSharedPreferences("SESSION_STATE", Context.MODE_PRIVATE));
		SharedPreferences.Editor editor = appSession.edit();
		if (isFacebookLogin) {
			editor.putString("FBAccessTokenKey", AppModel.getAppModel().facebook.getAccessToken());
			editor.putLong("FBExpirationDateKey", AppModel.getAppModel().facebook.getAccessExpires());
		} else {
			// The fields are read when the answer arrives, not when the button was pressed, so
			// text edited while the request was pending is what gets saved.
			editor.putString("username", username.getText().toString());
			editor.putString("password", password.getText().toString());
		}
		// commit writes synchronously, so the values are stored before Home starts and reads them.
		editor.commit();

		Intent in = new Intent(getApplicationContext(), Home.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		finish();
	}

	/**
	 * A refused sign-in (401) has already been reported by BaytServiceManager; the user stays here
	 * to try again.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

}
