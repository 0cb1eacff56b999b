/*
 * Constructed with the file's path and started with execute(activity). doInBackground shows the
 * progress dialog through the activity's UI thread, sends the post, and records the status and
 * body in fields. onPostExecute reads those fields on the UI thread to dismiss the dialog and call
 * the activity back.
 */
package com.sybevel.modon.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sybevel.modon.common.IHttpRequester;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

/**
 * Uploads a file from the device as a new CV: the file's bytes are posted to /cv/upload/ with its
 * name in the fileName parameter, over BaytServiceManager's shared client so the session cookie
 * goes along. The calling activity, an IHttpRequester, is told the result under request code 15,
 * on which MyCVs reloads its list.
 */
public class CVUploadService extends AsyncTask<Activity, Void, Boolean> {

	private final String path;
	// Created here, on the calling thread, for its shared client and its address.
	private final BaytServiceManager manager = new BaytServiceManager();
	private Activity instance;
	private ProgressDialog progressDialog;
	private String responseString = "";
	/**
	 * Stays 0 when the request throws, so a network failure is reported as error code 0.
	 */
	private int responseCode;

	public CVUploadService(String path) {
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(Activity... params) {
		instance = params[0];
		// doInBackground runs off the UI thread, so the dialog is posted there. It may not exist
		// yet when onPostExecute runs, hence the null check there.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(instance, "", "Uploading CV...", false, true);
			}
		});

		File file = new File(path);
		try {
			// The name is URL-encoded, e.g. "my cv.pdf" becomes "my+cv.pdf".
			HttpPost httpPost = new HttpPost(manager.prepareURL("/cv/upload/?fileName=" + URLEncoder.encode(file.getName(), "UTF-8")));
			// The body is the raw file content, not a multipart form.
			httpPost.setEntity(new FileEntity(file, "application/octet-stream"));
			HttpResponse response = manager.getClient().execute(httpPost);
			responseCode = response.getStatusLine().getStatusCode();
			responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only status 200 counts as success. Any other status, even another 2xx, reports failure
		// with that code.
		return responseCode == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (result)
			((IHttpRequester) instance).onRequestSuccess(responseString, 15);
		else
			((IHttpRequester) instance).onRequestFailure(responseCode, 15);
	}
}
