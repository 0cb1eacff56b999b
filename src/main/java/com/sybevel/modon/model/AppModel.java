/*
 * Keeps one shared instance of the app's state, made on first use by getAppModel and then read and
 * written by every screen. Lists fetched from the server live in public fields. setCacheObject and
 * getCacheObject move them to and from private files through Java serialization, with
 * getObjectForCode and setObjectForCode mapping each request code to its field. clearUserData and
 * clearLangSpecificCachedData reset the fields on sign-out and on a language change, while
 * deleteCacheFiles removes the files. fix_language reads preferredLanguage to decide whether text
 * is shaped and styled for Arabic.
 */
package com.sybevel.modon.model;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;
import com.facebook.android.Facebook;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide state shared by all screens: the language, the sessions, the lists loaded from the
 * server and the selected positions of the lists. Lists are kept in private files named by the
 * request code that loads them (see setCacheObject), so a screen can show them before the
 * network answers.
 */
public class AppModel {

	/**
	 * Lives as long as the process; nothing here sets it back to null, so clearing is done field
	 * by field.
	 */
	private static AppModel appModel = null;

	/**
	 * "en" or "ar".
	 */
	public String preferredLanguage = "en";
	/**
	 * Set by Home; the employer spinner models read their prompt strings through it.
	 */
	public Context applicationContext;

	public Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	public LinkedInAccessToken linkedInAccessToken;
	public LinkedInApiClient linkedInClient;

	/**
	 * Sign-in attempts since the last successful sign-in, and the request that got a 401 and is
	 * sent again once signed in.
	 */
	public int loginRetryCount = 0;
	public BaytServiceManager redirectServiceRequest;
	public boolean publicProfileStatus = false;
	public HashMap<String, String> userIdentity;

	/**
	 * Null until loaded; callers check for null.
	 */
	public Countries countries;
	/**
	 * getRegionName walks this list in order, so the first region with a matching iso wins.
	 */
	public ArrayList<Regions> regions = new ArrayList<Regions>();
	public ArrayList<CVs> myCVs = new ArrayList<CVs>();
	public ArrayList<SavedSearches> savedSearches = new ArrayList<SavedSearches>();
	public ArrayList<SavedSearches> recentSearches = new ArrayList<SavedSearches>();
	public ArrayList<Jobs> appliedJobList = new ArrayList<Jobs>();
	/**
	 * Keyed by job id; emptied both on sign-out and on a language change.
	 */
	public HashMap<Integer, Jobs> jobsCache = new HashMap<Integer, Jobs>();
	/**
	 * Totals over the user's CVs; null until loaded.
	 */
	public CVs cvStats;
	public Notification notifSettings = new Notification();
	public ArrayList<Recommendations> myrecrecommendations = new ArrayList<Recommendations>();
	public ArrayList<Recommendations> mysentrecommendations = new ArrayList<Recommendations>();
	public ArrayList<Recommendations> mypendinginvitation = new ArrayList<Recommendations>();

	/**
	 * Selected tile or row of each screen; -1 is none.
	 */
	public int dashboard_pos = -1;
	public int emp_dashboard_pos = -1;
	public int grid_pos = -1;
	public int cv_list_pos = -1;
	public int save_searches_list_pos = -1;
	public int job_app_list_pos = -1;
	public int jobs_list_pos = -1;

	/**
	 * The CV being created by the CV screens, null when there is none.
	 */
	private NewCV newCV = null;

	/**
	 * Request codes whose lists are cached, each in a private file named by the code.
	 */
	private static final int[] CACHE_CODES = { 3, 5, 6, 7, 10, 11, 31, 32, 34 };

	/**
	 * Private, so the only instance comes from getAppModel.
	 */
	private AppModel() {
	}

	public static AppModel getAppModel() {
		if (appModel == null) {
			appModel = new AppModel();
		}
		return appModel;
	}

	public boolean isLanguageEnglish() {
		// The literal comes first, so a null preferredLanguage gives false instead of throwing.
		return "en".equals(preferredLanguage);
	}

	public boolean isLanguageArabic() {
		return "ar".equals(preferredLanguage);
	}

	/**
	 * Sets the text of the view. In Arabic the text is shaped by Farsi.Convert and shown in the
	 * given typeface.
	 */
	public static void fix_language(TextView view, String text, Typeface tf) {
		if (getAppModel().isLanguageArabic()) {
			view.setTypeface(tf);
			view.setText(Farsi.Convert(text));
		} else {
			view.setText(text);
		}
	}

	/**
	 * As above, with the app's Farsi font.
	 */
	public static void fix_language(TextView view, String text) {
		// Loads the Farsi font from the view's own Context before delegating.
		fix_language(view, text, Farsi.GetFarsiFont(view.getContext()));
	}

	/**
	 * Name of the region with the given iso code, or the code itself when the region is not
	 * known.
	 */
	public String getRegionName(String iso) {
		for (Regions region : regions) {
			// A region with a null iso is skipped, so a null argument matches nothing and is
			// returned as is.
			if (region.iso != null && region.iso.equals(iso))
				return region.name;
		}
		return iso;
	}

	/**
	 * The CV draft; a new one is started when there is none.
	 */
	public NewCV GetNewCVObject() {
		if (newCV == null) {
			newCV = new NewCV();
		}
		return newCV;
	}

	public boolean isNewCVAvailable() {
		return newCV != null;
	}

	public void DeleteNewCVObject() {
		newCV = null;
	}

	/**
	 * The object cached under a request code.
	 */
	private Object getObjectForCode(int requestCode) {
		// Codes 10 and 11 map to single objects and the rest to lists; any other code gives null,
		// which setCacheObject treats as nothing to write.
		switch (requestCode) {
		case 3:
			return regions;
		case 5:
			return myCVs;
		case 6:
			return savedSearches;
		case 7:
			return appliedJobList;
		case 10:
			return cvStats;
		case 11:
			return notifSettings;
		case 31:
			return myrecrecommendations;
		case 32:
			return mysentrecommendations;
		case 34:
			return mypendinginvitation;
		default:
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void setObjectForCode(int requestCode, Object obj) {
		// Each cast must match what getObjectForCode returns for the same code, since the file
		// written for a code is read back into the same field. An object of another type throws
		// ClassCastException, which getCacheObject swallows.
		switch (requestCode) {
		case 3:
			regions = (ArrayList<Regions>) obj;
			break;
		case 5:
			myCVs = (ArrayList<CVs>) obj;
			break;
		case 6:
			savedSearches = (ArrayList<SavedSearches>) obj;
			break;
		case 7:
			appliedJobList = (ArrayList<Jobs>) obj;
			break;
		case 10:
			cvStats = (CVs) obj;
			break;
		case 11:
			notifSettings = (Notification) obj;
			break;
		case 31:
			myrecrecommendations = (ArrayList<Recommendations>) obj;
			break;
		case 32:
			mysentrecommendations = (ArrayList<Recommendations>) obj;
			break;
		case 34:
			mypendinginvitation = (ArrayList<Recommendations>) obj;
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the object held for the request code to the private file named by the code. Nothing
	 * is written for a code without a cached object or when that object is null.
	 */
	public void setCacheObject(Context context, int requestCode) {
		Object obj = getObjectForCode(requestCode);
		if (obj == null)
			return;
		try {
			// The file name is the decimal code, so code 31 writes the file "31" and
			// getCacheObject reads the same name; MODE_PRIVATE replaces any earlier file. Every
			// object reachable from the field must be Serializable, or writeObject throws and the
			// error is only printed.
			ObjectOutputStream out = new ObjectOutputStream(
					context.openFileOutput(Integer.toString(requestCode), Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the object cached under the request code into its field. Without a cache file, or for
	 * a code that caches nothing, the field keeps its value.
	 */
	public void getCacheObject(Context context, int requestCode) {
		try {
			// A missing file throws FileNotFoundException and lands in the catch, leaving the
			// field as it was.
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(Integer.toString(requestCode)));
			Object obj = in.readObject();
			in.close();
			if (obj != null)
				setObjectForCode(requestCode, obj);
		} catch (Exception e) {
			// no cache yet
		}
	}

	/**
	 * Deletes every cache file.
	 */
	public void deleteCacheFiles(Context context) {
		// Files for codes outside CACHE_CODES are left alone, and deleteFile just returns false
		// for a file that does not exist.
		for (int code : CACHE_CODES) {
			context.deleteFile(Integer.toString(code));
		}
	}

	/**
	 * Forgets everything that belongs to the signed-in user. The Facebook session is reset by the
	 * callers, which also delete the cache files.
	 */
	public void clearUserData() {
		// countries, regions and the language are kept, since they do not belong to a user.
		loginRetryCount = 0;
		redirectServiceRequest = null;
		publicProfileStatus = false;
		userIdentity = null;
		linkedInAccessToken = null;
		linkedInClient = null;
		myCVs = new ArrayList<CVs>();
		savedSearches = new ArrayList<SavedSearches>();
		recentSearches = new ArrayList<SavedSearches>();
		appliedJobList = new ArrayList<Jobs>();
		jobsCache = new HashMap<Integer, Jobs>();
		cvStats = null;
		notifSettings = new Notification();
		myrecrecommendations = new ArrayList<Recommendations>();
		mysentrecommendations = new ArrayList<Recommendations>();
		mypendinginvitation = new ArrayList<Recommendations>();
		newCV = null;
		SocialMedia.getInstance().ClearAllProfiles();
	}

	/**
	 * Forgets the data whose texts come in the chosen language (country and region names, jobs),
	 * with their cache files, so they are loaded again in the new language.
	 */
	public void clearLangSpecificCachedData(Context context) {
		// Files 3 and 7 are the caches of regions and appliedJobList, per getObjectForCode;
		// countries and jobsCache have no file.
		countries = null;
		regions = new ArrayList<Regions>();
		jobsCache = new HashMap<Integer, Jobs>();
		appliedJobList = new ArrayList<Jobs>();
		context.deleteFile("3");
		context.deleteFile("7");
	}
}
