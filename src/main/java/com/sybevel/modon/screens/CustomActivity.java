/*
 * Base activity for screens with a custom title bar. onCreate loads the stored language, applies
 * the main layout and installs either the profile bar or the action bar, each in an English or
 * Arabic layout. Subclasses choose between them through isProfileBar and depthLevel. They get the
 * back, home and edit/save controls, the title view and a Farsi typeface as protected fields. The
 * locale is applied again on resume and on configuration changes.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevel.modon.R;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class CustomActivity extends Activity implements View.OnClickListener
{

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		updateLangLocale();

	}

	/**
	 * Reads "preferredLanguage" (default "en") into AppModel and applies it to the default locale
	 * and the base resources, so strings loaded afterwards follow the chosen language.
	 */
	private void updateLangLocale()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = (prefs.getString("preferredLanguage", "en"));
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	protected ImageView backBtn, backHomeBtn;
	protected Button editSavebtn;
	protected Typeface tf;
	/**
	 * depthLevel 1 marks a top-level screen. It and isProfileBar are read in onCreate, so a
	 * subclass must set them before this onCreate runs.
	 */
	protected int depthLevel = 1;
	protected boolean isProfileBar = false;
	protected TextView screen_title;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Applies the language again on each resume, so a change made on another screen shows up
		// on return.
		updateLangLocale();
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance().setContext(this);
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		updateLangLocale();

		tf = Farsi.GetFarsiFont(this);
		// requestWindowFeature has to come before setContentView. The title layout is set after
		// it, and only then can its views be looked up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		// The profile bar gets no home button, so backHomeBtn stays null in this branch and
		// editSavebtn comes from rightBlackButton.
		if (isProfileBar)
		{
			if (AppModel.getAppModel().isLanguageEnglish()) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.profile_bar);
			else getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ar_profile_bar);

			editSavebtn = (Button)this.findViewById(R.id.rightBlackButton);
			backBtn = (ImageView)this.findViewById(R.id.backButton);

		}
		else
		{
			if (AppModel.getAppModel().isLanguageEnglish()) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.action_bar);
			else getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ar_action_bar);

			backBtn = (ImageView)this.findViewById(R.id.backButton);
			backHomeBtn = (ImageView)this.findViewById(R.id.backtoHomeBtn);
			editSavebtn = (Button)this.findViewById(R.id.editSavebtn);

			// Top-level screens show a home icon on the back button instead of a separate home button
			if (depthLevel == 1) backBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_square));
			else backHomeBtn.setVisibility(View.VISIBLE);

			backHomeBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					onclickHomeBtn();
				}
			});
		}
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onclickbackBtn(v);
			}
		});
		screen_title = (TextView)findViewById(R.id.act_title);
		// The edit/save button starts hidden with this activity as its listener; onClick does
		// nothing here, so a subclass that shows the button must override onClick.
		editSavebtn.setVisibility(View.GONE);
		editSavebtn.setOnClickListener(this);
	}

	/**
	 * Back goes through onBackPressed, so it behaves like the device back key.
	 */
	public void onclickbackBtn(View v)
	{
		onBackPressed();
	}

	public void onclickHomeBtn()
	{

		// CLEAR_TOP returns to an existing Home by closing the screens above it.
		Intent i = new Intent(this, Home.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

	}

	@Override
	public void onClick(View v)
	{

	}

}
