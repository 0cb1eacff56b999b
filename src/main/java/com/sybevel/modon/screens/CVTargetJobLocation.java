/*
 * Lets the user tick target job locations for the CV draft from the list CVItems provides.
 * LoadUIControls fills the list and pre-ticks the locations already on the draft. Done counts the
 * ticked rows, accepts 1 to 10 and replaces the draft's targetJobLocation with their labels before
 * closing. Cancel closes without touching the draft, and CVTargetJob picks up the result from the
 * draft when it resumes.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.CheckedListItemAdapter;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CVTargetJobLocation extends Activity implements IHttpRequester, View.OnClickListener
{
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The new views get onCreate's listeners and the list again, then the rows ticked so far.
		Bundle state = getWindow().saveHierarchyState();
		// updateView replaces the list view, so the ticks are saved before it and restored after
		// LoadUIControls has set the adapter.
		updateView();
		findViewById(R.id.cv_target_job_location_done).setOnClickListener(this);
		findViewById(R.id.cv_target_job_location_cancel).setOnClickListener(this);
		LoadUIControls();
		getWindow().restoreHierarchyState(state);
	}

	private void updateView()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = (prefs.getString("preferredLanguage", "en"));
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		if (AppModel.getAppModel().isLanguageEnglish()) setContentView(R.layout.cv_target_job_location);
		else setContentView(R.layout.ar_cv_target_job_location);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		updateView();
		findViewById(R.id.cv_target_job_location_done).setOnClickListener(this);
		findViewById(R.id.cv_target_job_location_cancel).setOnClickListener(this);

		CVItems cvi = CVItems.getInstance();
		// The screen sends no request of its own, so it closes when the items are missing.
		if (!cvi.hasLoaded())
		{
			finish();
		}
		else
		{
			LoadUIControls();
		}
	}

	/**
	 * Counts ticked rows by asking the SparseBooleanArray about every position; positions it does
	 * not hold read as false. Ticking rows 0, 3 and 5 gives 3, which passes, while 0 or 11 ticks
	 * show a toast and return false. The limit matches the 10-location check in CVTargetJob.
	 */
	private boolean validate()
	{
		boolean valid = false;
		ListView listView = (ListView)findViewById(R.id.cv_target_job_location);
		int count = 0;
		int len = listView.getCount();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < len; i++)
			if (checked.get(i)) count++;

		if (count == 0) Toast.makeText(getBaseContext(), getString(R.string.ERROR_CV_TARGET_JOB_LOCATION), Toast.LENGTH_LONG).show();
		else if (count > 10) Toast.makeText(getBaseContext(), "More than 10 Targeted Job Locations are not allowed", Toast.LENGTH_LONG).show();
		else valid = true;

		return valid;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cv_target_job_location_done:
				if (validate())
				{
					ListView listView = (ListView)findViewById(R.id.cv_target_job_location);
					// A fresh list of the ticked labels, in list order, replaces the old selection
					// rather than adding to it, so unticked locations drop out.
					List<String> selected = new ArrayList<String>();
					int len = listView.getCount();
					SparseBooleanArray checked = listView.getCheckedItemPositions();
					for (int i = 0; i < len; i++)
					{
						if (checked.get(i))
						{
							selected.add(listView.getAdapter().getItem(i).toString());
						}
					}

					AppModel.getAppModel().GetNewCVObject().targetJobLocation = selected;

					finish();
				}

				break;
			case R.id.cv_target_job_location_cancel:
				finish();
				break;
			default:
				break;
		}

	}

	public CVItems.TargetLocation targetLocationObject;

	private void LoadUIControls()
	{
		CVItems cvi = CVItems.getInstance();
		if (cvi.hasLoaded())
		{
			ListView listView = (ListView)findViewById(R.id.cv_target_job_location);
			ArrayList<String> locs = cvi.GetTargetJobLocations();
			CheckedListItemAdapter adapter = new CheckedListItemAdapter(this, locs);
			listView.setAdapter(adapter);

			// Pre-check the locations already chosen for the new CV
			List<String> tarLoc = AppModel.getAppModel().GetNewCVObject().targetJobLocation;
			// Rows are matched by label, the same strings Done stores, so reopening the picker
			// shows the earlier ticks.
			if (tarLoc != null)
			{
				for (int i = 0; i < adapter.getCount(); i++)
				{
					if (tarLoc.contains(adapter.getItem(i)))
					{
						listView.setItemChecked(i, true);
					}
				}
			}

			// The hint toast shows each time the list is built, including after a rotation.
			Toast.makeText(this, R.string.cv_target_job_location_msg, Toast.LENGTH_LONG).show();
		}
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

	@Override
	public void onRequestFailure(int error_code, int request_code)
	{

	}
}
