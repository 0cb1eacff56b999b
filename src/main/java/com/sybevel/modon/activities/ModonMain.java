/*
 * Shows a dashboard of six image buttons, each opening a screen and swapping its own icon to a
 * highlighted version. onCreate inflates the layout and setDashboard makes this activity the
 * single click listener for all six; onClick first resets every icon through setImgUnselected,
 * then highlights the tapped one and starts its activity.
 */
package com.sybevel.modon.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sybevel.modon.R;
import com.sybevel.modon.screens.JobApplication;
import com.sybevel.modon.screens.JobSearch;
import com.sybevel.modon.screens.MyCVs;
import com.sybevel.modon.screens.MyProfile;
import com.sybevel.modon.screens.NotificationSetting;

public class ModonMain extends Activity implements View.OnClickListener {

	/**
	 * Assigned in setDashboard; onClick and setImgUnselected dereference them, so setDashboard
	 * must run after setContentView and before any click.
	 */
	ImageView job_application, personal_info, job_search, my_cv, notification_setting, login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modon_dashboard_two);

		setDashboard();

	}

	private void setDashboard() {

		job_application = (ImageView) findViewById(R.id.job_application);
		personal_info = (ImageView) findViewById(R.id.personal_info);
		job_search = (ImageView) findViewById(R.id.job_search);
		my_cv = (ImageView) findViewById(R.id.my_cv);
		notification_setting = (ImageView) findViewById(R.id.notification_setting);
		login = (ImageView) findViewById(R.id.login);

		job_application.setOnClickListener(this);
		personal_info.setOnClickListener(this);
		job_search.setOnClickListener(this);
		my_cv.setOnClickListener(this);
		notification_setting.setOnClickListener(this);
		login.setOnClickListener(this);

	}

	/**
	 * Restores the default icon on all six images so only one stays highlighted; tapping My CV
	 * after Job Search resets the search icon before the CV icon is set.
	 */
	private void setImgUnselected() {

		job_application.setImageResource(R.drawable.modon_job_application);
		personal_info.setImageResource(R.drawable.modon_info);
		job_search.setImageResource(R.drawable.modon_search);
		my_cv.setImageResource(R.drawable.modon_mycvs);
		notification_setting.setImageResource(R.drawable.modon_notification);
		login.setImageResource(R.drawable.modon_login);
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; any id other than the six bound images does
		// nothing.
		switch (v.getId()) {
		case R.id.job_application:
			// The highlight stays after the started screen returns, since only a later click
			// resets it.
			setImgUnselected();
			job_application.setImageResource(R.drawable.modon_job_app_on);
			
			Intent intent_job_application = new Intent(getApplicationContext(), JobApplication.class);
	        startActivity(intent_job_application);
			
			break;
		case R.id.personal_info:
			setImgUnselected();
			personal_info.setImageResource(R.drawable.modon_personal_info_on);
			
			Intent intent_prsnl_info = new Intent(getApplicationContext(), MyProfile.class);
	        startActivity(intent_prsnl_info);
			
			break;
		case R.id.job_search:
			setImgUnselected();
			job_search.setImageResource(R.drawable.modon_search_on);
			
			Intent intent_job_search = new Intent(getApplicationContext(), JobSearch.class);
			 
	        startActivity(intent_job_search);
			
			break;
		case R.id.my_cv:
			setImgUnselected();
			my_cv.setImageResource(R.drawable.modon_my_cv_on);
			
			Intent intent_my_cv = new Intent(getApplicationContext(), MyCVs.class);
	         
	        startActivity(intent_my_cv);
			
			break;
		case R.id.notification_setting:
			setImgUnselected();
			notification_setting.setImageResource(R.drawable.modon_notification_on);
			
			Intent intent_notification_setting = new Intent(getApplicationContext(), NotificationSetting.class);
	         
	        startActivity(intent_notification_setting);
			
			break;
		case R.id.login:
			setImgUnselected();
			// The login tile shows the logout-highlight icon and opens JobApplication, the same
			// screen as the first tile.
			login.setImageResource(R.drawable.modon_logout_on);
			
			Intent intent_login = new Intent(getApplicationContext(), JobApplication.class);
	         
	        startActivity(intent_login);
			
			break;

		default:
			break;
		}

	}
}
