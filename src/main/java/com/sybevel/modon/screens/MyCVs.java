/*
 * Shows the user's CVs in a list and acts on them. updateView builds the whole screen: it applies
 * the saved language, fills the list from the model's CVs (loading the cache first if that list is
 * empty), and asks the server for a fresh list, whose replies arrive in onRequestSuccess keyed by
 * request code. The field request_code chooses between list mode (5), where tapping a row opens a
 * sliding panel to email, refresh or view that CV, and picker mode (17), where tapping a row
 * returns its id to the caller. A folder browser lets the user pick a file to upload as a CV.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.activities.SlidingPanel;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.CVs;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.services.CVUploadService;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the HTTP callback, the folder browser's listener and the click listener for the
 * buttons and every CV row; the adapter casts its context to View.OnClickListener, so row taps
 * land in onClick here.
 */
public class MyCVs extends Activity implements
		IHttpRequester, FolderLayout.IFolderItemListener, View.OnClickListener {

	private Typeface tf;

	private ListView myCVsListView;

	private FolderLayout localFolders;
	/**
	 * Row view last tapped in list mode; the refresh reply writes today's date into its
	 * last-modified field.
	 */
	private View selectedCVView;
	/**
	 * Static, so it is shared by every instance. It is set from the first CV of a code 5 response.
	 */
	public static String cv_id;

	private String request_url;
	
	// The CV of the tapped row, acted on by the panel's email, refresh and view buttons.
	private int selectedCVId;
	private String postData = null;
	private AlertDialog sendEmailDialog;
	/**
	 * Defaults to 5 (list mode), and an intent extra can set it to 17 for picker mode; in
	 * onRequestSuccess a parameter of the same name shadows it.
	 */
	private int request_code = 5;
	/**
	 * Full path of the file chosen in the folder browser, read by the upload dialog's OK handler.
	 */
	private String fileLocation = "";
	private SlidingPanel spopup;
	
	private PopupWindow popup;
	private Animation animShow;
	private Animation animHide;

	/**
	 * Rebuilds the whole screen, since updateView calls setContentView and rebinds every view and
	 * listener.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateView();
	}

	/**
	 * The saved language, English by default, is applied to the default locale and resources
	 * before setContentView, so the layout and the getString calls below resolve in that language.
	 */
	private void updateView() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		AppModel.getAppModel().preferredLanguage = sharedPrefs.getString(
				"preferredLanguage", "en");

		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.mycv_list);
		
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				onBackPressed();
			}
		});
		// Fix title
		TextView screen_title = (TextView) findViewById(R.id.cv_title);
		tf = Farsi.GetFarsiFont(MyCVs.this);
		String s = getString(R.string.my_cv);
		AppModel.fix_language(screen_title, s, tf);

		myCVsListView = (ListView) findViewById(R.id.cv_list);
		localFolders = (FolderLayout) findViewById(R.id.localfolders);
		localFolders.setIFolderItemListener(this);

		// An extra of 17 switches to picker mode: upload and home buttons are hidden, the back
		// button is shown, and a toast asks the user to pick a CV.
		Intent i = getIntent();
		if (i.hasExtra("request_code")) {
			request_code = i.getIntExtra("request_code", 5);
		}

		if (request_code == 17) {
			findViewById(R.id.mycv_upload).setVisibility(View.GONE);
			findViewById(R.id.mycv_backtoHomeBtn).setVisibility(View.GONE);
			findViewById(R.id.mycv_back).setVisibility(View.VISIBLE);
			String cvSelectMsg = getString(R.string.msg_cvSelectForJob);
			cvSelectMsg = Farsi.Convert(cvSelectMsg);
			Toast.makeText(this.getBaseContext(), cvSelectMsg,
					Toast.LENGTH_LONG).show();
		}

		// The progress dialog is wanted only when nothing can be shown yet: an empty myCVs first
		// triggers a cache load for code 5, and only if myCVs is still empty afterwards does the
		// list stay unset until the server replies.
		boolean showProgressDialog = true;
		if (AppModel.getAppModel().myCVs.size()<= 0) {
			AppModel.getAppModel().getCacheObject(this, 5);
		}
		if (( AppModel.getAppModel().myCVs != null) && (AppModel.getAppModel().myCVs.size() > 0)) {
			MyCvsAdapter myCVsAdapter = new MyCvsAdapter(this,
					android.R.layout.simple_list_item_1, AppModel.getAppModel().myCVs);

			myCVsListView.setAdapter(myCVsAdapter);

			showProgressDialog = false;
		}

		// The server is asked for the list every time, even when cached CVs are already shown; the
		// reply is handled in onRequestSuccess.
		BaytRequestManager.loadCVs(this, showProgressDialog);
		findViewById(R.id.mycv_upload).setOnClickListener(this);
		findViewById(R.id.mycv_back).setOnClickListener(this);
		findViewById(R.id.mycv_backtoHomeBtn).setOnClickListener(this);
		findViewById(R.id.create_first_cv).setOnClickListener(this);
		// The action panel starts hidden and is shown when a row is tapped in list mode.
		spopup = (SlidingPanel)findViewById(R.id.popup_window_mycv);
		spopup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation( this, R.anim.popup_show);
	    animHide = AnimationUtils.loadAnimation( this, R.anim.popup_hide);
		
		setSlidingLayoutButtons();
	}

	/**
	 * Reports a view of this screen to analytics each time the activity starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		EasyTracker easyTracker = EasyTracker.getInstance();
		easyTracker.setContext(this);
		EasyTracker.getTracker().trackView("My CVs");

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateView();

		 // A "new cv created" extra from the caller shows a success dialog once the screen is
		 // built.
		 if (getIntent().hasExtra("new cv created")) {
			 String msg = getString(R.string.MSG_CV_CREATE_SUCCESS);
			 AlertDialog.Builder builder = new AlertDialog.Builder(MyCVs.this);
			 builder.setMessage(msg);
			 builder.setPositiveButton(getString(R.string.txt_ok), null);
			 builder.show();
		 }
		findViewById(R.id.create_first_cv).setOnClickListener(this);
	}

	/**
	 * Dispatches server replies by their request code: 5 is the CV list, 15 reloads the list, 16
	 * confirms the emailed CV and 21 confirms a refresh; other codes are ignored.
	 */
	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {
		System.out.println("MyCVs JSON result " + jsonRep);
		switch (request_code) {
		case 5:

			// Stores the first CV's cvID in the static cv_id; an empty CVs array or a malformed
			// reply throws, which is caught and printed, leaving cv_id as it was.
			try {
				JSONObject obj = new JSONObject(jsonRep);

				JSONArray data = obj.getJSONArray("CVs");

				JSONObject tempData = data.getJSONObject(0);
				cv_id = tempData.getString("cvID");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list shown is the model's myCVs, not read from the parsed reply; when non-empty
			// it gets a new adapter and is written to the cache, otherwise the empty-state message
			// and create prompt are shown.
			if (( AppModel.getAppModel().myCVs != null) && (AppModel.getAppModel().myCVs.size() > 0)) {
				findViewById(R.id.cv_empty_layout).setVisibility(View.GONE);
				findViewById(R.id.cv_list).setVisibility(View.VISIBLE);
				MyCvsAdapter myCVsAdapter = new MyCvsAdapter(this,
						android.R.layout.simple_list_item_1, AppModel.getAppModel().myCVs);

				myCVsListView.setAdapter(myCVsAdapter);
				AppModel.getAppModel().setCacheObject(this,request_code);
			} else {
				TextView msg = (TextView) findViewById(R.id.diplayMessage);
				findViewById(R.id.cv_empty_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.cv_list).setVisibility(View.GONE);
				AppModel.fix_language(msg,
						getString(R.string.msg_youHaveNotCreatedAnyCv), tf);
				AppModel.fix_language(
						(TextView) findViewById(R.id.create_first_cv),
						getString(R.string.msg_createNewCV), tf);

			}
			break;
		case 15:
			// A code 15 reply triggers a reload of the list without a progress dialog.
			BaytRequestManager.loadCVs(this, false);
			break;
		case 16:
			if (sendEmailDialog.isShowing()) {
				sendEmailDialog.dismiss();
			}
			Toast.makeText(MyCVs.this.getBaseContext(), "Email Sent Successfully", Toast.LENGTH_LONG).show();
			break;
		case 21:

			EasyTracker.getTracker().trackEvent("Activity", "CV Refreshed",	"", (long) 0);

			// Shows today's date in the yyyy-MM-dd pattern on the stored row only, without
			// reloading the list.
			TextView cvLastmodifiedTV       = ((TextView) selectedCVView.findViewById(R.id.last_modified));
			String currentDateTimeString = DateFormat.format("yyyy-MM-dd", new Date()).toString();
			cvLastmodifiedTV.setText(currentDateTimeString);
			break;

		default:
			break;
		}

	}

	// ListView adapter.
	class MyCvsAdapter extends ArrayAdapter<CVs> {

		TextView label;

		public MyCvsAdapter(Context context, int resourceId,
				ArrayList<CVs> cvsList) {
			super(context, resourceId, cvsList);

		}

		/**
		 * Reuses convertView when given; otherwise inflates mycv_item for English or ar_mycv_item
		 * for any other language, so a recycled view keeps the layout it was first inflated with.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				LayoutInflater vi = LayoutInflater.from(getContext());
				if (AppModel.getAppModel().isLanguageEnglish()) {
					v = vi.inflate(R.layout.mycv_item, null);
				} else {
					v = vi.inflate(R.layout.ar_mycv_item, null);
				}
			}
			// Only row 0 is set selected here.
			if (position == 0) {
				v.setSelected(true);
			}
			label = (TextView) v.findViewById(R.id.cvlastModifiedText);
			AppModel.fix_language(label,
					getString(R.string.cvlastModified), tf);

			label = (TextView) v.findViewById(R.id.cvApplicationsText);
			AppModel.fix_language(label,
					getString(R.string.cvApplications), tf);

			label = (TextView) v.findViewById(R.id.cvViewsText);
			AppModel.fix_language(label, getString(R.string.cvViews),
					tf);

			label = (TextView) v.findViewById(R.id.cvSearchesText);
			AppModel.fix_language(label, getString(R.string.cvSearches),
					tf);

			TextView cvTitleTV        = ((TextView) v.findViewById(R.id.cv_title));
			TextView cvLastmodifiedTV = ((TextView) v.findViewById(R.id.last_modified));
			TextView cvViewsTV        = ((TextView) v.findViewById(R.id.cv_views));
			TextView cvSearchesTV        = ((TextView) v.findViewById(R.id.cv_searches));
			TextView cvAppliedTV      = ((TextView) v.findViewById(R.id.cv_applied_app));
			ImageView defaultCvIV      = ((ImageView) v.findViewById(R.id.default_tick));

			// The counts are ints and are turned into strings before display.
			CVs rowItem = getItem(position);

			AppModel.fix_language(cvTitleTV, rowItem.cvTitle, tf);
			AppModel.fix_language(cvLastmodifiedTV, rowItem.lastUpdated, tf);
			AppModel.fix_language(cvViewsTV, Integer.toString(rowItem.timesViewed),
					tf);
			AppModel.fix_language(cvSearchesTV, Integer.toString(rowItem.timesSearched),
					tf);
			AppModel.fix_language(cvAppliedTV,
					Integer.toString(rowItem.numApplications), tf);
			defaultCvIV.setImageDrawable(null);

			// Each row sends its taps to the adapter's context, which must be a
			// View.OnClickListener (this activity); the tag holds the position so onClick can look
			// the CV up in myCVs, the same list the adapter shows.
			v.setOnClickListener((View.OnClickListener) this.getContext());
			v.setTag(position);

			return v;
		}

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {

	}

	/**
	 * Called by the folder browser when a folder cannot be read; the OK button only closes the
	 * dialog.
	 */
	@Override
	public void OnCannotFileRead(File file) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(
						"[" + file.getName() + "] folder can't be read!")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	/**
	 * Builds the file's full path from the browser's current folder and asks for confirmation;
	 * only OK starts a CVUploadService task on that path, with this activity passed to execute.
	 */
	@Override
	public void OnFileClicked(File file) {

		fileLocation = localFolders.getCurrentPath() + "/" + file.getName();
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle("Upload CV? [" + file.getName() + "]")
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								CVUploadService task = new CVUploadService(
										fileLocation);
								task.execute(MyCVs.this);

							}
						}).show();

	}

	@Override
	public void onClick(View v) {

		// Buttons are matched by id. Any other view, meaning a CV row, is returned in picker mode
		// and otherwise opens the sliding panel.
		if (v.getId() == R.id.mycv_back) {

			// request_code 17 signifies CV through job selection screen
			if (request_code == 17) {
				super.onBackPressed();
			} else {
				// In list mode, back closes the folder browser and restores the list and the
				// upload button.
				findViewById(R.id.mycv_back).setVisibility(View.GONE);
				findViewById(R.id.mycv_upload).setVisibility(View.VISIBLE);
				findViewById(R.id.cv_list).setVisibility(View.VISIBLE);
				findViewById(R.id.localfolders).setVisibility(View.GONE);
				// if some CVs were selected for upload
				if (this.getIntent().hasExtra("CV_UPLOADED")) {
					Bundle bundle = this.getIntent().getExtras();
					int cvUploadCount = bundle.getInt("CV_UPLOADED");
					// The count is removed from the intent before reloading, so a later back press
					// does not reload again.
					if (cvUploadCount > 0) {
						 this.getIntent().removeExtra("CV_UPLOADED");
						BaytRequestManager.loadCVs(this, true);
					}
				}
			}

		} else if (v.getId() == R.id.mycv_upload) {
			// At most five CVs are allowed: with five or more, a toast refuses and no new CV
			// screen is started.
			if (AppModel.getAppModel().myCVs.size() >= 5) {
				Toast.makeText(this.getBaseContext(),
						getString(R.string.err_cv_max_cv_reached),
						Toast.LENGTH_LONG).show();
			} else {
				// Create new CV
				Intent i = new Intent(MyCVs.this,
				CVAddPersonalInfo.class);
				startActivity(i);
			}

		} else if (v.getId() == R.id.mycv_backtoHomeBtn) {
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing Home in the task, closing the
				// activities above it.
				Intent i = new Intent(MyCVs.this, Home.class);
				// Clear activity stack and start Home activity
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if(v.getId() == R.id.create_first_cv){
			// Opens the create-CV web page in an external viewer through ACTION_VIEW.
			Uri myUri = Uri.parse("https://careers.example/en/new-cv/");
			startActivity(new Intent(Intent.ACTION_VIEW, myUri));
		} else if (request_code == 17) {
			// Picker mode: the tapped row's CV goes back to JobDetail.
			setResult(RESULT_OK, new Intent().putExtra("selectedCVid", AppModel.getAppModel().myCVs.get((Integer) v.getTag()).cvID));
			finish();
		} else {
			spopup.setVisibility(View.VISIBLE);
			spopup.startAnimation(animShow);
			// Only in list mode are the tapped row's CV and view recorded for the panel's buttons
			// and the refresh reply.
			if(request_code == 5){
				CVs selectedCV = AppModel.getAppModel().myCVs
						.get((Integer) v.getTag());
				selectedCVId = selectedCV.cvID;
				selectedCVView = v;
			}
		}

	}

	/**
	 * Hides the custom menu before the normal back handling.
	 */
	@Override
	public void onBackPressed() {
		CustomMenu.hide();
		super.onBackPressed();
	}
	
	/**
	 * Asks for an address and emails the selected CV; the dialog is kept in sendEmailDialog so the
	 * Cancel button and the code 16 reply can dismiss it.
	 */
	private void showEmailPopup() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(
				MyCVs.this);
		helpBuilder.setTitle(Farsi.Convert(getString(R.string.cvMenu_emailCv)));

			helpBuilder.setMessage("Please enter email address");
			final EditText input = new EditText(MyCVs.this);
			input.setSingleLine();
			input.setText("");
			
			helpBuilder.setView(input);

			helpBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					BaytServiceManager manager = new BaytServiceManager();
					// The address is URL-encoded. The reply comes back as request code 16.
					request_url = "/cv/sendmail?cvID=" + selectedCVId;
					request_url += "&email=" + URLEncoder.encode(input.getText().toString());
					manager.execute(request_url, 16, MyCVs.this, "GET", postData);
					EasyTracker.getTracker().trackEvent("Activity", "CV Emailed", "", (long) 0);
				}
			});
			helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendEmailDialog.dismiss();
				}
			});
		sendEmailDialog = helpBuilder.create();
		sendEmailDialog.show();
	}
	
	/**
	 * Fills the id into the path template, so id 42 gives /cv/refresh/42/, and sends it with a
	 * progress message; the reply arrives as code 21.
	 */
	public void RefreshCV(int CVId) {
		BaytServiceManager task = new BaytServiceManager();
		String request_url = "/cv/refresh/$cv_id/";
		request_url = request_url.replace("$cv_id", String.valueOf(CVId));

		task.progressMsg = "Refreshing CV...";
		task.execute(request_url, 21, this, "GET", postData);
	}
	
	/**
	 * Wires the panel's four buttons, each of which hides the panel with the hide animation first;
	 * email, refresh and view all act on selectedCVId from the last row tapped in list mode.
	 */
	public void setSlidingLayoutButtons()
	{
		Button email_mycv = (Button)findViewById( R.id.email_mycv);
	    email_mycv.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	spopup.setVisibility(View.GONE);
            	spopup.startAnimation(animHide);
	        	showEmailPopup();
	        }
	    });
	    Button refresh_mycv = (Button)findViewById( R.id.refresh_mycv);
	    refresh_mycv.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	spopup.setVisibility(View.GONE);
            	spopup.startAnimation(animHide);
	        	RefreshCV(selectedCVId);
	        }
	    });
	    Button view_mycv = (Button)findViewById( R.id.view_mycv);
	    view_mycv.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	spopup.setVisibility(View.GONE);
            	spopup.startAnimation(animHide);
	        	Intent viewCv = new Intent(MyCVs.this, ViewCV.class);
				Log.d("ImiTag",String.valueOf(selectedCVId));
				// ViewCV receives the id as a string extra named cvID.
				viewCv.putExtra("cvID",String.valueOf(selectedCVId));
				startActivity(viewCv);
	        }
	    });
	    Button cencel_cv = (Button)findViewById( R.id.cencel_cv);
	    cencel_cv.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	spopup.setVisibility(View.GONE);
            	spopup.startAnimation(animHide);
	        }
	    });
	}
}
