/*
 * A form that submits a recommendation for the invitation id passed in the intent. The stored
 * language is applied first so the English or Arabic layout can be chosen; both layouts must
 * contain the same view ids. Send validates the message and then posts the form through
 * BaytServiceManager with request code 40. The service reports back through onRequestSuccess or
 * onRequestFailure, which act only on code 40. Success returns to MyRecommendation; failure shows
 * the error code in a toast.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.services.BaytServiceManager;

import java.util.HashMap;
import java.util.Locale;

public class SubmitRecommendationWindow extends Activity implements View.OnClickListener, IHttpRequester
{
	/**
	 * Read from the launching intent in onCreate and sent as the first field of the POST body.
	 */
	private String invitation_id = "";

	@Override
	protected void onResume()
	{
		super.onResume();
		// force update language
		updateLangLocale();
	}

	/**
	 * Same steps as in the other screens: it reloads preferredLanguage and applies it as both the
	 * default locale and the resource locale.
	 */
	private void updateLangLocale()
	{
		// Update layout according to language
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = mySharedPreferences.getString("preferredLanguage", "en");
		Locale myLocale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		updateLangLocale();
		// isLanguageEnglish is checked only after onCreate has reloaded the preference into
		// AppModel.
		if (AppModel.getAppModel().isLanguageEnglish())
		{
			setContentView(R.layout.myrec_submit_recommendation);
		} else
		{
			setContentView(R.layout.ar_myrec_submit_recommendation);
		}
		findViewById(R.id.myrec_submit_send_msg).setOnClickListener(this);
		findViewById(R.id.myrec_submit_close).setOnClickListener(this);
		// getExtras() returns null when the intent has no extras, so the launcher must always
		// supply "invitation_id".
		invitation_id = (String) getIntent().getExtras().get("invitation_id");

	}

	@Override
	public void onRequestSuccess(String json, int request_code)
	{
		switch (request_code)
		{
		// 40 is the request code passed to task.execute in SendRecommendation; the two values must
		// stay equal.
		case 40:
			Toast.makeText(getBaseContext(), "Recommendation submitted!", Toast.LENGTH_LONG).show();

			Intent i = new Intent(this, MyRecommendation.class);
			// If MyRecommendation is already in the back stack, CLEAR_TOP finishes every activity
			// above it, including this one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code)
	{
		switch (request_code)
		{
		case 40:
			Toast.makeText(getBaseContext(), "Unable to send recommendation. Error code: " + Integer.toString(error_code), Toast.LENGTH_LONG)
					.show();
			break;

		default:
			break;
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.myrec_submit_send_msg:
			// Nothing is sent when validation fails; validate_recommendation shows its own toast.
			if (validate_recommendation())
				SendRecommendation();
			break;
		case R.id.myrec_submit_close:
			finish();
			break;

		}
	}

	private void SendRecommendation()
	{
		Object relation = ((Spinner) findViewById(R.id.myrec_submit_relations)).getSelectedItem();
		String[] relationKeys = getResources().getStringArray(R.array.relations_keys);

		String message = ((EditText) findViewById(R.id.myrec_submit_recommendation_message)).getText().toString();

		// The spinner position indexes relations_keys, so the spinner entries and that array must
		// have the same order and length. For example, position 2 sends relationKeys[2].
		int selIndex = ((Spinner) findViewById(R.id.myrec_submit_relations)).getSelectedItemPosition();
		HashMap<String, String> post = new HashMap<String, String>();
		post.put("invitation_id", invitation_id);
		post.put("relation", relationKeys[selIndex]);
		post.put("recommendation_type", "rec");
		post.put("recommendation_text", message);
		post.put("recommender_company", "");
		post.put("recommender_position", "");
		BaytServiceManager task = new BaytServiceManager();
		task.showProgress = true;
		task.progressMsg = "Submitting ...";
		// The arguments are the path, the request code, the callback target, the HTTP method and
		// the form fields.
		task.execute("/social/recommendations/submit/", 40, this, "POST",
				post);
	}

	private void Invalidate(String message)
	{

		Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG);
		toast.show();

	}

	public boolean validate_recommendation()
	{
		boolean form_validate = true;

		String message = ((EditText) findViewById(R.id.myrec_submit_recommendation_message)).getText().toString();
		// An empty message is rejected. So is one longer than 4000 characters: 4000 passes, 4001
		// fails. Only the first failing rule is shown.
		if (message == null || message.equals(""))
		{
			form_validate = false;
			Invalidate("Please enter Recommendation Message");

		}
		else if (message.length() > 4000)
		{

			form_validate = false;

			Invalidate("Recommendation Message allows 4000 characters");
		}

		return form_validate;
	}

}
