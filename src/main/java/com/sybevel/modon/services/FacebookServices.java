/*
 * doInBackground reads the payload, caller and code, keeps the last two in fields for
 * onPostExecute, and makes the call on the worker thread. Success is judged from the JSON that
 * Facebook returns, except for logout, which counts as success once it returns. Only a successful
 * wall post is shown to the user, as a toast; no other result reaches the caller.
 */
package com.sybevel.modon.services;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.Jobs;

import org.json.JSONObject;

/**
 * Facebook calls made off the UI thread with AppModel's facebook. Started as
 * execute(payload, activity, code):
 * 19 ends the Facebook session (payload null),
 * 20 posts the job given as payload to the user's wall,
 * 30 loads the user's own Facebook profile (payload null).
 * The result is true when Facebook answered without an error.
 */
public class FacebookServices extends AsyncTask<Object, Void, Boolean> {

	private static final String TAG = "FacebookServices";
	private Activity caller;
	private int requestCode;

	@Override
	protected Boolean doInBackground(Object... argList) {
		Object payload = argList[0];
		caller = (Activity)argList[1];
		requestCode = (Integer)argList[2];
		String response = "";

		try {
			switch(requestCode) {
			case 19:
				// logout
				AppModel.getAppModel().facebook.logout(caller);
				// the friends and profile of the signed-out user must not stay loaded
				SocialMedia.getInstance().ClearAllProfiles();
				// True without checking any answer, unlike the other cases.
				return true;
			case 20: {
				// post the job on the user's wall
				Jobs job = (Jobs)payload;
				Bundle params = new Bundle();
				// For title T, company C and region R the message is "T - C - R" and the caption
				// "C - R".
				params.putString("message", job.jobTitle + " - " + job.companyName + " - " + job.region);
				params.putString("name", job.jobTitle);
				params.putString("caption", job.companyName + " - " + job.region);
				params.putString("link", "http://careers.example/en/job/?xid=" + job.jobID);
				response = AppModel.getAppModel().facebook.request("me/feed", params, "POST");
				break;
			}
			case 30:
				// load the user's profile
				response = AppModel.getAppModel().facebook.request("me");
				break;
			default:
				// Any other code does nothing and reports false.
				return false;
			}
			Log.d(TAG, "request " + requestCode + " response " + response);
			// An answer without an "error" object is a success, e.g. {"id":"123_456"} for a post.
			return response != null && !new JSONObject(response).has("error");
		} catch (Exception e) {
			e.printStackTrace();
			// Network failures and an answer that isn't JSON both end here as false.
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Only the wall post reports back; the results of 19 and 30 end here unseen.
		if(requestCode == 20 && result) {
			Toast.makeText(caller.getBaseContext(), caller.getString(R.string.msg_thisJobHasBeenPostedToYourWall), Toast.LENGTH_LONG).show();
		}
	}
}
