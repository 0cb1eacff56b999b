/*
 * Shows one job posting and handles what the user can do with it: apply, translate the
 * description, share it, and see social-media friends who work at the hiring company. onCreate
 * picks a layout by language. If AppModel.jobsCache already holds the job, it shows that entry at
 * once, and it always asks BaytRequestManager to load the job. onRequestSuccess then fills the
 * description, skills, education and two name/value lists from the JSON reply. Clicks go through
 * onClick, which uses the applyingForJob flag to block a second apply and the tag on the friends
 * row to decide what a tap means. Results from the CV chooser, the Twitter screen and Facebook
 * login come back through onActivityResult, while social-media loads report through
 * onSocialMediaAsyncTaskComplete, which redraws the friends row via ShowFriends.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.AsyncImageLoader;
import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;
import com.sybevel.modon.model.SocialMediaUser;
import com.sybevel.modon.services.BaytRequestManager;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.services.FacebookServices;
import com.sybevel.modon.services.ImageDownloadService;
import com.sybevel.modon.util.Farsi;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, HTTP callback target and social-media listener, so the
 * views, requests and profile loads started here all report back to the methods below.
 */
public class JobDetail extends Activity implements IHttpRequester,View.OnClickListener,com.sybevel.modon.common.SocialMedia.SocialMediaEventListener{
	
	private static final String TAG = "JobDetail";
	/**
	 * Read from the "JobId" intent extra, which defaults to 0 when absent, and used as the key
	 * into AppModel.jobsCache.
	 */
	private int jobId;
	private String request_url = "";
	private TextView jobTitle;
	private TextView jobRegionAndCompany;
	private WebView jobDescription;
	private ImageView companyImageUrl;
    LinearLayout job_detail_container;
   LinearLayout preferrd_candidates_container;
	
	/**
	 * Stays null until a cache hit in onCreate or a code 4 response fills it, which is why the
	 * apply, translate and share cases test it before use.
	 */
	private Jobs jobDetail;
	/**
	 * Set true when an apply starts. It is cleared by the external-job dialog path, the
	 * already-applied toast, onActivityResult, onRequestFailure and a code 17 success, so a tap is
	 * ignored only while one of those is pending.
	 */
	private Boolean applyingForJob = false;
	private static String response_message = "";
	private SharedPreferences prefs;
	/**
	 * True while the description shows the translated text. onClick flips it after each translate
	 * request, and diplayJobDetailView reads it to choose the text alignment.
	 */
	private boolean isTranslated = false;
	ImageView btn_back_home;
    private TextView jobjobDescription;
	private Button translateJob;
	ImageButton facebookshare;
	ImageButton twittershare;
	Button applyJob;
	private WebView jobSkils;
	TextView education;
	private Button back_btn;
    /**
     * Loaded once in onCreate and passed with each localized string to AppModel.fix_language.
     */
    private Typeface tf;

	
	/**
	 * Builds the popup that offers the networks not yet loaded. If both are already loaded, it
	 * redraws the friends row instead of showing an empty popup.
	 */
	private void DiplayAddFriendsPopup() 
	{
		//LayoutInflater to get the View
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View popupView;
		if(AppModel.getAppModel().isLanguageEnglish())
		{popupView = inflater.inflate(R.layout.friends_add_from, null);}
		else
		{popupView = inflater.inflate(R.layout.ar_friends_add_from, null);}
		
		// A network whose profile has already loaded gets its button hidden, so the popup only
		// offers networks that can still be added.
		if(SocialMedia.getInstance().hasFacebookLoaded())
			popupView.findViewById(R.id.friends_add_facebook).setVisibility(View.GONE); 
		if(SocialMedia.getInstance().hasLinkedinLoaded())
			popupView.findViewById(R.id.friends_add_linkedin).setVisibility(View.GONE);			
		// The popup is created non-focusable. It is closed by onClick and onBackPressed, and both
		// of them dismiss it first.
		popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		
		popupView.findViewById(R.id.friends_add_facebook).setOnClickListener(this); 
		popupView.findViewById(R.id.friends_add_linkedin).setOnClickListener(this);
		
		
		// The popup is shown only when at least one button is still visible.
		if(popupView.findViewById(R.id.friends_add_facebook).getVisibility() == View.VISIBLE || popupView.findViewById(R.id.friends_add_linkedin).getVisibility() == View.VISIBLE)
		{
			//display the popup
			popup.showAtLocation((View) findViewById(R.id.job_detail_main), Gravity.CENTER, 0, 0);
		}
		else{
			ShowFriends();
			// This runs after ShowFriends because ShowFriends sets its own tag. NONE overrides it,
			// so a later tap reports that both networks are already connected.
			findViewById(R.id.job_details_friends_layout).setTag("NONE");			
		}
		
	}

	/**
	 * Loads friends from Facebook, logging in first when the stored session is not valid.
	 */
	private void AddFriendsFromFacebook() 
	{
		//set tag for UI to show facebook and linked in as loading
		findViewById(R.id.job_details_friends_layout).setTag("LOADING");
		
		// Every outcome of the login dialog except success puts the tag back to ADD, so a later
		// tap opens the popup again. Success reaches the same LoadProfileFromFacebook call as the
		// valid-session path. That call receives this activity, whose
		// onSocialMediaAsyncTaskComplete redraws the row.
		if(!AppModel.getAppModel().facebook.isSessionValid())					
			AppModel.getAppModel().facebook.authorize(JobDetail.this, BaytConstants.facebook_permissions, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					Toast.makeText(getBaseContext(), "Facebook Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
					findViewById(R.id.job_details_friends_layout).setTag("ADD");
				}
				
				@Override
				public void onError(DialogError e) {
					Toast.makeText(getBaseContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
					findViewById(R.id.job_details_friends_layout).setTag("ADD");
				}
				
				@Override
				public void onComplete(Bundle values) {
					SocialMedia.getInstance().LoadProfileFromFacebook(JobDetail.this);
				}
				
				@Override
				public void onCancel() 
				{
					findViewById(R.id.job_details_friends_layout).setTag("ADD");
				}
			});
		else
			SocialMedia.getInstance().LoadProfileFromFacebook(JobDetail.this);
	}

	 

	
	public void onClick(View v) 
	{
		// Any click closes an open popup first, including clicks on the popup's own buttons, so it
		// does not stay on top of the next step.
		if(popup!=null && popup.isShowing())
		{popup.dismiss();}
		
		switch (v.getId()) {
		case R.id.jobdetails_back:
			onBackPressed();
			break;
		case R.id.friends_add_facebook:
			AddFriendsFromFacebook();				
			break;
		case R.id.friends_add_linkedin:
			SocialMedia.getInstance().LoadProfileFromLinkedin(this);
			break;		

		case R.id.jobdetails_backtoHomeBtn:
			Intent i = new Intent(this, Home.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //reset previous activity stack
			startActivity(i);
			break;			
		case R.id.job_details_friends_layout:
			// The friends row's tag holds its state: ADD opens the network popup, an ArrayList
			// opens FriendsList with those users, LOADING and NONE only show a toast, and any
			// other tag does nothing.
			if(v.getTag()!=null && v.getTag().equals("ADD"))
			{		
				//popup to select add frineds from social media
				DiplayAddFriendsPopup();				
			}
			else if(v.getTag()!=null && v.getTag() instanceof ArrayList)
			{
				Intent intentFriends = new Intent(this,FriendsList.class);
				// The unchecked cast holds because, in this file, only ShowFriends stores a list
				// as this tag, and that list is an ArrayList of SocialMediaUser.
				ArrayList<SocialMediaUser> friendsListData = (ArrayList<SocialMediaUser>) v.getTag();				
				intentFriends.putExtra("friends_list", friendsListData);
				intentFriends.putExtra("company_name", jobDetail.companyName);
				startActivity(intentFriends);				
			}
			else if(v.getTag()!=null && v.getTag().equals("LOADING"))
			{
				Toast.makeText(getBaseContext(), "Social media is still loading...", Toast.LENGTH_LONG).show();
			}	
			else if(v.getTag()!=null && v.getTag().equals("NONE"))
			{
				Toast.makeText(getBaseContext(), "You are already connected to available social media.", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_applyjob:

			// The flag is raised before any branch runs, so a double tap cannot start two applies.
			// Each branch below that makes no request lowers it again itself.
			if(!applyingForJob && jobDetail != null)
			{
				applyingForJob = true;
				
				if(!jobDetail.alreadyApplied)
					{
					// An external job sends no request here. Confirming the dialog opens
					// ExternalUrl through ACTION_VIEW, so the flag is cleared as soon as the
					// dialog is up.
					if (jobDetail.IsExternal)
					{
						String str = getString(R.string.msg_jobExternalJob);
						
										AlertDialog.Builder builder =new AlertDialog.Builder(this);
										builder.setMessage("");
										builder.setNegativeButton(getString(R.string.txt_Cancel), null);
										builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jobDetail.ExternalUrl)));
											}
										});
										
										// The dialog's message view is looked up only after
										// show(), and the text is placed in it through
										// fix_language with the Farsi typeface.
										AlertDialog alert = builder.show();
										TextView messageText = (TextView)alert.findViewById(android.R.id.message);
										AppModel.fix_language(messageText,str, tf);
						
							applyingForJob = false;
							
						}
					else{
					// code for tracking of job applied event
					EasyTracker.getTracker().trackEvent("Activity", "Job Applied", jobDetail.jobTitle, Long.valueOf(jobDetail.jobID));
					// A user with zero CVs or several CVs, for example 3, is sent to MyCVs with
					// request code 17 to choose one. With exactly one CV, the else branch applies
					// with that CV's id.
					if(AppModel.getAppModel().myCVs!=null && ( AppModel.getAppModel().myCVs.size()==0 || AppModel.getAppModel().myCVs.size()>1))
					{
						//Need to choose from saved CV's so show that activity
						Intent intent = new Intent(this, MyCVs.class);
						intent.putExtra("request_code", 17); //code for apply for job
						intent.putExtra("jobDetailObj", jobDetail);
						// The chosen CV comes back in onActivityResult as the "selectedCVid" extra
						// under request code 17.
						startActivityForResult(intent,17);					
					}
					else
					{
						//there is only 1 cv so directly apply for the job
						ApplyForJob(AppModel.getAppModel().myCVs.get(0).cvID);
					}
					}
					}
				else
					{
					Toast.makeText(getBaseContext(), getString(R.string.msg_jobAlreadyApplied), Toast.LENGTH_LONG).show();
					applyingForJob = false;
				}
			}
			break;

		case R.id.description_translate: 
			if(jobDetail == null)
				break;
			String str="";
			// The button label always names the next action. While translated, a tap reloads the
			// original with the progress argument true and the label becomes translate. Otherwise
			// it requests the translation and the label becomes view_original. The flag flips only
			// after the request has been sent.
			if(isTranslated)
			{
				str = getString(R.string.translate);
				BaytRequestManager.loadJob(this,jobDetail.jobID,true);			
			}
			else
			{
				str = getString(R.string.view_original);
				BaytRequestManager.translateJob(this,jobDetail.jobID);
			}
			isTranslated=!isTranslated;
			
			AppModel.fix_language(translateJob, str, tf);
			
			break;
			
			
		case R.id.share_facebook:
			if(jobDetail == null)
				break;
			// code for tracking of Facebook Share event
			EasyTracker.getTracker().trackEvent("Activity", "Job Post On Wall", jobDetail.jobTitle, Long.valueOf(jobDetail.jobID));
			// Without a valid session, the post runs only from the login dialog's onComplete.
			// Errors just log and toast, and a cancel only logs.
			if(!AppModel.getAppModel().facebook.isSessionValid())
			{
			AppModel.getAppModel().facebook.authorize(this, BaytConstants.facebook_permissions, new Facebook.DialogListener() {

				@Override
				public void onFacebookError(FacebookError e) {
					Log.d(TAG , " onFacebookError! "+e.getMessage() );
					Toast.makeText(getBaseContext(), "Facebook Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(DialogError e) {
					Log.d(TAG , " onError! "+e.getMessage() );
					Toast.makeText(getBaseContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onComplete(Bundle values) {
					FacebookServices fbService = new FacebookServices();
					fbService.execute(jobDetail,JobDetail.this,20);
				}

				@Override
				public void onCancel() {
					Log.d(TAG , " onCancel! " );

				}
			});
			}
			else
			{
				FacebookServices fbService = new FacebookServices();
				fbService.execute(jobDetail,this,20);
			}
			break;			
		case R.id.twitter_share: 
			if(jobDetail == null)
				break;
			
			EasyTracker.getTracker().trackEvent("Activity", "Job Tweeted", jobDetail.jobTitle, Long.valueOf(jobDetail.jobID));
			// The tweet text is built from the job title, region and job ID, then handed to
			// TwitterActivity.
			String msg = jobDetail.jobTitle + " Jobs in " + jobDetail.region + " | CareerHub http://careers.example/en/job/?xid="+jobDetail.jobID +" via @CareerHub";
			Intent ii =  new Intent(this,TwitterActivity.class);
			ii.putExtra("tw_msg", msg);
			// Request code 46 is what onActivityResult matches to show the Twitter screen's
			// response message.
			startActivityForResult(ii, 46);
			break;
		default:
			break;
		}
	}

	
	
	private final Handler mTwitterHandler = new Handler();
	/**
	 * When posted, it shows the static response_message as a long toast.
	 */
	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), response_message, Toast.LENGTH_LONG).show();
		}
	};
	
	private PopupWindow popup;
	@Override
	public void onBackPressed() {
		if(popup!=null && popup.isShowing())
		{popup.dismiss();}
		else
		{ super.onBackPressed();}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The locale is reapplied on every resume, so a language preference changed on another
		// screen applies to the strings this screen loads afterward.
		updateLangLocale();
		// Only recounts friends when a network has loaded. The row is redrawn only for a count
		// above zero; otherwise it keeps its last state.
		if (jobDetail!=null && (SocialMedia.getInstance().hasFacebookLoaded() || SocialMedia.getInstance().hasLinkedinLoaded()))
		{			
			jobDetail.friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName);
			if(jobDetail.friendsWorking>0)
			{
				ShowFriends();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("Job Details");
	}


	/**
	 * Reads "preferredLanguage" (default "en") into AppModel, sets it as the JVM default Locale
	 * and updates the base context's resource configuration.
	 */
	private void updateLangLocale() 
	{
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 AppModel.getAppModel().preferredLanguage = prefs.getString("preferredLanguage", "en");
		
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView and getString, so that both the layout choice and
		// the loaded strings follow the chosen language.
		updateLangLocale();
		
		if(AppModel.getAppModel().isLanguageEnglish())
		{
			setContentView(R.layout.job_detail);
		}
		else
		{
			setContentView(R.layout.ar_job_detail);
		} 
		
		
		
		 String  str= getString(R.string.job_detail); 
		 tf = Farsi.GetFarsiFont(this);
		 TextView   screen_title=(TextView) findViewById(R.id.job_detail_title);
		 AppModel.fix_language(screen_title, str, tf);
		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
			jobTitle = (TextView)findViewById(R.id.jobTitle);
		jobRegionAndCompany = (TextView)findViewById(R.id.jobRegionAndCompany);
		jobjobDescription=(TextView)findViewById(R.id.description_heading);
		jobDescription = (WebView)findViewById(R.id.jobDescription); 

		btn_back_home = (ImageView) findViewById(R.id.jobdetails_backtoHomeBtn);
		companyImageUrl = (ImageView)findViewById(R.id.companyImageUrl);
		// The logo view starts hidden. diplayJobDetailView requests the image through
		// ImageDownloadService when the job has a logo string.
		companyImageUrl.setVisibility(View.GONE);
		
		
		education =  (TextView)findViewById(R.id.education);
		preferrd_candidates_container = (LinearLayout) findViewById(R.id.preferrd_candidates_container);
		
		
		job_detail_container = (LinearLayout) findViewById(R.id.job_detail_container);
		jobSkils=(WebView)findViewById(R.id.jobSkils); 
		
		back_btn=(Button)findViewById(R.id.back_btn);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		
		// The translate button is found and wired only for Arabic. In other languages translateJob
		// stays null and the translate case is not reached from here.
		if(AppModel.getAppModel().isLanguageArabic())
		{
			translateJob=(Button)findViewById(R.id.description_translate);
			translateJob.setOnClickListener(this);
			
			if(isTranslated){str = getString(R.string.view_original);}
			else{str = getString(R.string.translate); }
			
			AppModel.fix_language(translateJob, str, tf);
			
			
		}
		
		
		jobId = getIntent().getIntExtra("JobId", 0);
		
		boolean showProgress = true;
		
		// On a cache hit the job is shown at once and the refresh below is sent with showProgress
		// false. On a miss it is sent with true.
		if(AppModel.getAppModel().jobsCache.containsKey(jobId))
		{
			jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			diplayJobDetailView();
			showProgress = false;
		}
		
		BaytRequestManager.loadJob(this,jobId, showProgress);	
		facebookshare = (ImageButton) findViewById(R.id.share_facebook);
		twittershare = (ImageButton) findViewById(R.id.twitter_share);
		applyJob=(Button) findViewById(R.id.btn_applyjob);
	
		btn_back_home.setOnClickListener(this);
		facebookshare.setOnClickListener(this);
		twittershare.setOnClickListener(this);
		applyJob.setOnClickListener(this);
		
		
	}

	
	/**
	 * Request code 4 carries the job JSON and code 17 confirms an apply. Other codes are ignored.
	 */
	public void onRequestSuccess(String jsonRep, int request_code) {
		System.out.println("JobDetail onRequest Success " + jsonRep + " request_code " + request_code);
		
		switch(request_code)
		{
		case 4:
			// The job is taken from jobsCache if it is there now. If it is not, jobDetail keeps
			// its earlier value, and the view is redrawn only for a job whose jobID is not 0.
			jobId = getIntent().getIntExtra("JobId", 0);
			
            
			
			if(AppModel.getAppModel().jobsCache.containsKey(jobId))
			{
				jobDetail = AppModel.getAppModel().jobsCache.get(jobId);
			}
			if(jobDetail!=null && jobDetail.jobID!=0)
			{
				diplayJobDetailView();
			}
			
			try {
				JSONObject jsonObj = new JSONObject(jsonRep);
				if(jsonObj.getJSONArray("jobs")!=null)
				{
					 
					 // The job object sits two arrays deep: element 0 of element 0 of "jobs". It
					 // supplies jobSkills, education, jobDetails and preferredCandidate, in that
					 // order.
					 JSONObject jobDetailObj = jsonObj.getJSONArray("jobs").getJSONArray(0).getJSONObject(0);
					 String jobSkillsText =  jobDetailObj.getString("jobSkills");
					 displayJobSkills(jobSkillsText);
					
					 
					 String educationText = jobDetailObj.getString("education");
					 education.setText(educationText);
					 
					 //job Details
					 JSONArray jobDetailsArray = jobDetailObj.getJSONArray ("jobDetails"); 
					 createListofJobDetailData(jobDetailsArray);
					 
					 //Preferred Candidate
					 JSONArray preferredCandidateArray = jobDetailObj.getJSONArray ("preferredCandidate"); 
					 createListofPreferrdCandidateData(preferredCandidateArray);
		
					
					
				}			
				
					
				
				
			}catch (Exception e) {
				// A missing key or a malformed reply throws and lands here. The steps after the
				// failing one are skipped, while the views filled before it keep their new
				// content.
				e.printStackTrace();
			}

			
			
			break;

		case 17:
			// A successful apply marks the job applied, lowers the flag and redraws the view
			// before the optional questionnaire screen opens.
			jobDetail.alreadyApplied = true;
			applyingForJob = false;
			Toast.makeText(getBaseContext(),"Job applied successfully", Toast.LENGTH_LONG).show();
			diplayJobDetailView();
			//now that job is applied, if questionnaire is available, show it
			if(jobDetail.questionnaireStatus == 1)
			{
				Intent intent = new Intent(this, Questionnaire.class);
				intent.putExtra("jobId",jobDetail.jobID);
				startActivity(intent);
			}
			
			//reset all applied job list so it can be reloaded again
			AppModel.getAppModel().appliedJobList.clear();
			// Deletes the app-private file named "7" in addition to clearing appliedJobList.
			deleteFile("7");
			
			break;
		}
	}
	//diplay job skills in web view
	public void  displayJobSkills(String skills)
{
	// Wraps the skills HTML in a page body aligned right and loads it with no base URL as UTF-8.
	String text="";
	
	String strlanguage="right";
	text = "<!DOCTYPE html><html><head></head><body style=\"text-align:"+strlanguage+"\">";
		
	String summary = text+skills+"</body >" ;
	

	jobSkils.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
	 
	
}
	public void diplayJobDetailView()
	{

		// Redraws the whole job view from jobDetail. It is called after a cache hit, a code 4
		// reply and a code 17 apply.
		jobTitle.setText(jobDetail.jobTitle);
		jobRegionAndCompany.setText(jobDetail.companyName +" - "+jobDetail.region);
		
		String text="";
		String strlanguage="";
		
		// The description is aligned right only when the job has a translation and the translated
		// text is showing. For example, hasTranslation true with isTranslated false still gives
		// left.
		if(jobDetail.hasTranslation && isTranslated)
		{
			strlanguage="right";
		}
		else 
		{
			strlanguage="left";
		}
		
		
		text = "<!DOCTYPE html><html><head></head><body style=\"text-align:"+strlanguage+"\">";
			
		String summary = text+jobDetail.jobDescription+"</body>" ;
		
			

		jobDescription.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
		
		// The logo download is skipped when companyLogo is the empty string.
		if(!"".equals(jobDetail.companyLogo))
		{
			ImageDownloadService getLogo = new ImageDownloadService();
			getLogo.execute(jobDetail.companyLogo, companyImageUrl,null, 4,this);
		}
		
		findViewById(R.id.job_details_friends_layout).setOnClickListener(this);
		//if facebook authtoken is available, then load data else display avatars
		if(AppModel.getAppModel().facebook.isSessionValid() && SocialMedia.getInstance().IsLoading()) //means facebook was connected previously so reload data
		{			
			//show loading on screen
			((TextView) findViewById(R.id.company_friends_count)).setText("Social media is still loading...");
			Toast.makeText(getBaseContext(), "Social media is still loading...", Toast.LENGTH_LONG).show();
			
			// While social media is still loading under a valid Facebook session, a one-shot
			// listener waits for request code 1. On success it recounts friends and redraws the
			// row; any result removes the listener.
			SocialMedia.getInstance().setEventListener(new SocialMedia.SocialMediaEventListener() {
				
				@Override
				public void onSocialMediaAsyncTaskComplete(SocialMedia.AsyncTaskResult result) 
				{
					if(result.RequestCode == 1 && result.TaskStatus)
					{
						jobDetail.friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName);
						String strMsg =  Integer.toString(SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName,1)) + " "+ getString(R.string.job_detail_new_friends);
						Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();
						
						ShowFriends();
					}
					SocialMedia.getInstance().removeEventListener(this);//remove the event Listener so that if some other job is open we should not get the event
				}
			});
			
		}
		else
		{
			ShowFriends();
		}
		
		jobjobDescription.setVisibility(View.VISIBLE);
	}

	private void ShowFriends() {
		//if atleast one social media is available
		ArrayList<SocialMediaUser> friendsAtCompany = SocialMedia.getInstance().GetFriendsListAtCompany(jobDetail.companyName);
		if(friendsAtCompany.size()!=0 || SocialMedia.getInstance().hasFacebookLoaded() || SocialMedia.getInstance().hasLinkedinLoaded() )
		{
			int imageCount=0;
			int imageViewId = R.id.pic_square1;
			//set default image to null
			((ImageView) findViewById(R.id.pic_square2)).setImageDrawable(null);			
			//loop through all avaialbe friends and load their images
			for(SocialMediaUser f : friendsAtCompany)
			{
				// Friends without a picture URL are skipped without using a slot. For example,
				// URLs [a, "", b, c, d] load a into square 1, b into square 2 and c into square 3,
				// then the loop stops at three. Slots still free are filled with the avatar below.
				if(!f.Picture_Url.equals(""))
				{
					new AsyncImageLoader((ImageView) findViewById(imageViewId)).execute(f.Picture_Url);
					imageCount++;
				}
				if(imageCount == 1)
				{
					imageViewId = R.id.pic_square2;
				}
				else if(imageCount == 2)
				{
					imageViewId = R.id.pic_square3;
				}
				if(imageCount == 3)
				{break;}
			}
		
			//just populate the first 3 friends at this point
			if(imageCount ==0)
			{
				((ImageView) findViewById(R.id.pic_square1)).setImageResource(R.drawable.facebook_avatar);
				((ImageView) findViewById(R.id.pic_square2)).setImageResource(R.drawable.facebook_avatar);
				((ImageView) findViewById(R.id.pic_square3)).setImageResource(R.drawable.facebook_avatar);					
			}
			else if(imageCount ==1)
			{
				((ImageView) findViewById(R.id.pic_square2)).setImageResource(R.drawable.facebook_avatar);
				((ImageView) findViewById(R.id.pic_square3)).setImageResource(R.drawable.facebook_avatar);					
			}
			else if(imageCount ==2)
			{
				((ImageView) findViewById(R.id.pic_square3)).setImageResource(R.drawable.facebook_avatar);		
			}
			TextView   label = (TextView) findViewById(R.id.company_friends_count);
			String friendsCount = Integer.toString(jobDetail.friendsWorking)+" "+getString(R.string.job_detail_friends_count);
			AppModel.fix_language(label, friendsCount, tf);
			
			
			// For example, no friends with both networks loaded gives NONE. No friends with one
			// network missing gives ADD, so a tap offers the popup. Any friends stores the list
			// itself for FriendsList.
			if(friendsAtCompany.size()==0 && SocialMedia.getInstance().hasFacebookLoaded() && SocialMedia.getInstance().hasLinkedinLoaded())
			{
				findViewById(R.id.job_details_friends_layout).setTag("NONE");
			}
			else if(friendsAtCompany.size()==0 && (!SocialMedia.getInstance().hasFacebookLoaded() || !SocialMedia.getInstance().hasLinkedinLoaded()))
			{
				findViewById(R.id.job_details_friends_layout).setTag("ADD");
			}
			else if(friendsAtCompany.size()>0)
			{
				findViewById(R.id.job_details_friends_layout).setTag(friendsAtCompany);
			
			}
			
		}
		else
		{
			// Reached when there are no friends and neither network has loaded. It shows the
			// find-friends prompt, the add icon and the ADD tag.
			TextView   label = (TextView) findViewById(R.id.company_friends_count);
			AppModel.fix_language(label, getString(R.string.job_detail_find_friends), tf);
			((ImageView) findViewById(R.id.pic_square2)).setImageResource(R.drawable.add_icon);
			findViewById(R.id.job_details_friends_layout).setTag("ADD");
		}
	}
	
	/**
	 * Only an OK result from the Twitter screen (46) is handled on its own. Everything else,
	 * including a cancelled tweet, goes to Facebook's authorizeCallback, which completes a login
	 * started with authorize, and then lowers the applying flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == 46 && resultCode ==Activity.RESULT_OK) // twitter request success
		{
			String msg = data.getStringExtra("responseMsg");
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
		else
		{
			//handle other request codes
			AppModel.getAppModel().facebook.authorizeCallback(requestCode, resultCode, data);
			if(requestCode == 17 && resultCode == Activity.RESULT_OK)
			{
				// A missing "selectedCVid" extra falls back to 0, which is still sent as the CV
				// id.
				int cvID = data.getIntExtra("selectedCVid", 0);
				ApplyForJob(cvID);
			}
			applyingForJob = false;
		}
	}
	
	/**
	 * Posts cvid and jobid to "/job/apply/" with request code 17, so the reply arrives in
	 * onRequestSuccess case 17 or onRequestFailure.
	 */
	private void ApplyForJob(int cvId) 
	{
		Map <String, String> postValues = new HashMap<String, String>();
		postValues.put("cvid", Integer.toString(cvId));
		postValues.put("jobid", Integer.toString(jobDetail.jobID));
						
		BaytServiceManager task = new BaytServiceManager();
		task.progressMsg = "Applying for Job...";
		task.execute("/job/apply/",17, this,"POST", postValues);
	}

	/**
	 * Any failed request lowers the applying flag, so the apply button works again after a failed
	 * apply.
	 */
	@Override
	public void onRequestFailure(int error_code, int request_code) {
		System.out.println(" JobDetail : onRequestFailure error_code "+error_code+"request_code "+request_code);
		applyingForJob = false;
	}

	/**
	 * Handles the profile loads started from this screen. Codes 1 and 3 with a true TaskStatus
	 * recount friends, toast the new-friend count (from GetFriendsCountAtCompany with 1 or 2) and
	 * redraw the row. Other results do nothing.
	 */
	@Override
	public void onSocialMediaAsyncTaskComplete(SocialMedia.AsyncTaskResult result) {
			if(result.RequestCode == 1 && result.TaskStatus)
			{
				jobDetail.friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName);
				String strMsg =  Integer.toString(SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName,1)) + " "+ getString(R.string.job_detail_new_friends);
				Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();
				
				ShowFriends();
			}
			else if(result.RequestCode == 3 && result.TaskStatus)
			{
				jobDetail.friendsWorking = SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName);
				String strMsg =  Integer.toString(SocialMedia.getInstance().GetFriendsCountAtCompany(jobDetail.companyName,2)) + " "+ getString(R.string.job_detail_new_friends);
				Toast.makeText(getBaseContext(), strMsg, Toast.LENGTH_LONG).show();
				
				ShowFriends();
			}
		
	}
	private void createListofPreferrdCandidateData(JSONArray data) {
		// The container is cleared first, so a repeated code 4 reply (for example after a
		// translate toggle) replaces the rows instead of adding to them.
		preferrd_candidates_container.removeAllViews();
		  for (int i = 0; i < data.length(); i++) 
		  { 
			  try {
				
				
				JSONObject item = data.getJSONObject(i);
				
				TextView title = new TextView(this);
				title.setTypeface(null, Typeface.BOLD);
				title.setTextSize(16);
				title.setTextColor(getResources().getColor(R.color.modon_btn_color));
				title.setText(item.getString("name")+": ");
				
				TextView value = new TextView(this);
				value.setTextColor(getResources().getColor(R.color.modon_gray));
				value.setTextSize(16);
				value.setText(item.getString("value"));
				
				LinearLayout layout = new LinearLayout(this);
				
				// For "en" each row reads title then value. For any other language the order is
				// reversed and the container is right-aligned.
				if(AppModel.getAppModel().preferredLanguage.equals("en"))
				{
					layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setPadding(0, 20, 0, 20);
					layout.addView(title);
					layout.addView(value);				
					}
				else
				{
					layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
					layout.setOrientation(LinearLayout.HORIZONTAL);
					preferrd_candidates_container.setGravity(Gravity.RIGHT);
					layout.setPadding(0, 20, 0, 20);
					layout.addView(value);
					layout.addView(title);
					}
				
				View line = new View(this);
				
				// A 1-pixel gray divider the full width of the container follows each row.
				line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(Color.parseColor("#B3B3B3"));
				
				preferrd_candidates_container.addView(layout);
				
				preferrd_candidates_container.addView(line);
				
				} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
	}
	/**
	 * Builds the job-details rows the same way as the preferred-candidate list, one bold "name: "
	 * title and its value per JSON item, with a divider after each.
	 */
	private void createListofJobDetailData(JSONArray data) {
		// The container is cleared first so each reply redraws the list rather than appending to
		// it.
		job_detail_container.removeAllViews();
		  for (int i = 0; i < data.length(); i++) 
		  { 
			  try {
				
				JSONObject item = data.getJSONObject(i);
				
				TextView title = new TextView(this);
				title.setTypeface(null, Typeface.BOLD);
				title.setTextSize(16);
				title.setTextColor(getResources().getColor(R.color.modon_btn_color));
				title.setText(item.getString("name")+": ");
				
				TextView value = new TextView(this);
				value.setTextColor(getResources().getColor(R.color.modon_gray));
				value.setTextSize(16);
				value.setText(item.getString("value"));
				
				LinearLayout layout = new LinearLayout(this);

				if(AppModel.getAppModel().preferredLanguage.equals("en"))
				{
					layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setPadding(0, 20, 0, 20);
					layout.addView(title);
					layout.addView(value);				
				}
				else
				{
					layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));		
					layout.setOrientation(LinearLayout.HORIZONTAL);
					// Outside English, the container is right-aligned and each row places the
					// value before the title.
					job_detail_container.setGravity(Gravity.RIGHT);
					layout.setPadding(0, 20, 0, 20);
					layout.addView(value);
					layout.addView(title);
				}
				
				View line = new View(this);
				
				line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(Color.parseColor("#B3B3B3"));
				
				job_detail_container.addView(layout);
				job_detail_container.addView(line);
				
				} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
	}


	

}
