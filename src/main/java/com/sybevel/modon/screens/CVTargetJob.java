/*
 * Second step of the new-CV flow: takes the target job title, career level and target locations
 * and stores them on the AppModel draft before opening CVAddExperience. Locations are chosen in
 * CVTargetJobLocation, which writes them to the draft, and onResume reads them back into the
 * summary text. The career level spinner is filled from CVItems with a prompt at the top. The
 * screen closes at once if CVItems has not loaded, because it sends no request of its own. Cancel
 * discards the draft and returns to MyCVs.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVItems;
import com.sybevel.modon.model.NewCV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CVTargetJob extends Activity implements IHttpRequester,
		View.OnClickListener
{

	/**
	 * Draft fetched once in onCreate; validation and the add-experience step both read and write
	 * it.
	 */
	private NewCV newCVObject;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The new views get onCreate's listeners and the career levels again, then what was entered.
		Bundle state = getWindow().saveHierarchyState();
		// The state is saved before updateView swaps the content view and restored after
		// LoadUIControls, so typed text and the chosen level take precedence over the freshly
		// built spinner.
		updateView();
		findViewById(R.id.cv_add_experience).setOnClickListener(this);
		findViewById(R.id.cv_cancel).setOnClickListener(this);
		findViewById(R.id.cv_back).setOnClickListener(this);
		findViewById(R.id.cv_target_job_loc).setOnClickListener(this);
		LoadUIControls();
		getWindow().restoreHierarchyState(state);
	}

	/**
	 * Same locale step as the first CV screen: the stored language goes from preferences into
	 * AppModel and the resources, then the English or ar_ layout is inflated.
	 */
	private void updateView()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = (prefs.getString("preferredLanguage", "en"));
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		if (AppModel.getAppModel().isLanguageEnglish()) setContentView(R.layout.cv_target_job);
		else setContentView(R.layout.ar_cv_target_job);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		updateView();
		findViewById(R.id.cv_add_experience).setOnClickListener(this);
		findViewById(R.id.cv_cancel).setOnClickListener(this);
		findViewById(R.id.cv_back).setOnClickListener(this);
		findViewById(R.id.cv_target_job_loc).setOnClickListener(this);
		newCVObject = AppModel.getAppModel().GetNewCVObject();

		CVItems cvi = CVItems.getInstance();
		// Nothing on this screen loads the items, so without them it closes instead of showing an
		// empty spinner.
		if (!cvi.hasLoaded())
		{
			finish();
		}
		else
		{
			LoadUIControls();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs again after the location picker finishes, so newly chosen locations show without
		// rebuilding the screen.
		if (AppModel.getAppModel().isNewCVAvailable())
		{
			NewCV cvObj = AppModel.getAppModel().GetNewCVObject();
			List<String> locs = cvObj.targetJobLocation;
			if (locs != null)
			{
				TextView tarLocView = (TextView)findViewById(R.id.cv_selected_target_job_loc);
				String selectedTargetLocations = "";
				for (String loc : locs)
				{
					selectedTargetLocations += ", " + loc;
				}
				// Each entry is prefixed with ", " and substring(2) drops the first separator:
				// ["Dubai", "Cairo"] gives ", Dubai, Cairo" and then "Dubai, Cairo".
				selectedTargetLocations = selectedTargetLocations.substring(2);
				tarLocView.setText(selectedTargetLocations);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cv_back:
				finish();
				break;
			case R.id.cv_cancel:
			{

				// Same as the first CV screen: the draft is dropped and CLEAR_TOP closes the
				// screens above an existing MyCVs.
				AppModel.getAppModel().DeleteNewCVObject();
				finish();
				Intent i = new Intent(this, MyCVs.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);

			}
				break;
			case R.id.cv_target_job_loc:
			{
				// The picker returns simply by finishing; its result arrives through the draft,
				// not as an activity result.
				Intent intentTarLoc = new Intent(this, CVTargetJobLocation.class);
				startActivity(intentTarLoc);
			}
				break;
			case R.id.cv_add_experience:
				// Title and level are written to the draft only after validation; the locations
				// are already there from the picker.
				if (validate_targetedjobs())
				{
					newCVObject.targetJobTitle = ((EditText)findViewById(R.id.cv_target_job_title)).getText().toString();
					newCVObject.careerLevel = ((Spinner)findViewById(R.id.cv_career_level)).getSelectedItem().toString();

					Intent intent = new Intent(this, CVAddExperience.class);
					startActivity(intent);

				}

				break;
			default:
				break;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code)
	{

	}

	@Override
	public void onRequestSuccess(String json, int request_code)
	{
		switch (request_code)
		{
			// CV items have been loaded
			case 43:
				LoadUIControls();
				break;
			default:
				break;
		}

	}

	/**
	 * Rebuilds the career level spinner with the cv_career_level prompt at index 0. It then
	 * restores the locations text, the saved level and the title from the draft, so coming back
	 * from CVAddExperience shows the earlier entries.
	 */
	private void LoadUIControls()
	{
		CVItems cvi = CVItems.getInstance();
		if (cvi.hasLoaded())
		{

			ArrayList<String> careerLevels = cvi.GetCareerLevels();
			careerLevels.add(0, getString(R.string.cv_career_level));
			Spinner spinner = (Spinner)findViewById(R.id.cv_career_level);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, careerLevels);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);

			if (AppModel.getAppModel().isNewCVAvailable())
			{
				NewCV cvObj = AppModel.getAppModel().GetNewCVObject();
				List<String> locs = cvObj.targetJobLocation;
				if (locs != null)
				{
					TextView tarLocView = (TextView)findViewById(R.id.cv_selected_target_job_loc);
					String targetLocations = "";
					for (String loc : locs)
					{
						targetLocations += ", " + loc;
					}
					targetLocations = targetLocations.substring(2);
					tarLocView.setText(targetLocations);
				}
				if (cvObj.careerLevel != null && !cvObj.careerLevel.equals(""))
				{
					spinner.setSelection(spinnerAdapter.getPosition(cvObj.careerLevel));
				}
				if (cvObj.targetJobTitle != null && !cvObj.targetJobTitle.equals(""))
				{
					((EditText)findViewById(R.id.cv_target_job_title)).setText(cvObj.targetJobTitle);
				}
			}
		}
	}

	private void Invalidate(String message)
	{
		Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Checks in order and stops at the first failure: title empty or over 100 characters, no
	 * locations or more than 10, then the level prompt still chosen. For example, the title
	 * "Engineer" with 11 locations fails on the location limit before the level is looked at.
	 */
	public boolean validate_targetedjobs()
	{
		boolean valid = false;
		String careertitle = ((EditText)findViewById(R.id.cv_target_job_title)).getText().toString();
		String careerlevel = ((Spinner)findViewById(R.id.cv_career_level)).getSelectedItem().toString();

		if (careertitle == null || careertitle.equals(""))

			Invalidate(getString(R.string.ERROR_CV_TARGET_JOB_TITLE));
		else if (careertitle.length() > 100)
			Invalidate("Career title allows 100 characters");
		else if (newCVObject.targetJobLocation == null || newCVObject.targetJobLocation.size() == 0)
			Invalidate(getString(R.string.ERROR_CV_TARGET_JOB_LOCATION));
		else if (newCVObject.targetJobLocation.size() > 10)
			Invalidate("More than 10 Targeted Job Locations are not allowed");
		else if (careerlevel.equalsIgnoreCase(getString(R.string.cv_career_level)))
			Invalidate(getString(R.string.ERROR_CV_CAREER_LEVEL));
		else valid = true;
		return valid;
	}

}
