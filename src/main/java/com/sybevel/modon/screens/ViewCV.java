/*
 * Fetches a CV by the "cvID" intent extra with a GET to /cv/view/<id>/ and shows its HTML in a
 * WebView. onRequestSuccess reads the viewCV array, keeps the cvHTML of the last entry that has
 * one, percent-encodes it and loads it. The back button returns to Home and clears the activities
 * above it. fixHTMLText turns escaped sequences into plain HTML text.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.services.BaytServiceManager;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCV extends Activity implements IHttpRequester {
	WebView cv_html;
	/**
	 * Holds the last cvHTML found; it stays null when no entry has one.
	 */
	String cv_html_data;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView("View CV");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, because window features can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_cv);

		String cv_header_title = this.getString(R.string.my_cv);
		cv_html = (WebView) findViewById(R.id.cv_html);

		Intent i = getIntent();

		ImageView mycv_backtoHomeBtn = (ImageView) findViewById(R.id.mycv_backtoHomeBtn);
		mycv_backtoHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), Home.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		String cvID = i.getStringExtra("cvID");
		BaytServiceManager task = new BaytServiceManager();
		// For example, cvID "123" gives "/cv/view/123/". A missing extra gives "/cv/view/null/".
		String request_url = "/cv/view/" + cvID + "/";
		// Request code 14; onRequestSuccess does not check the code it receives.
		task.execute(request_url, 14, this, "GET", null);

	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		Log.e("IMITAG", "onRequestFailure");
	}

	@Override
	public void onRequestSuccess(String jsonRep, int request_code) {

		System.out.println("viewCV JSON result " + jsonRep);

		if (jsonRep != null && jsonRep != "") {

			try {
				JSONObject jsonObj = new JSONObject(jsonRep);
				// With org.json, a missing viewCV key throws JSONException, which ends in the
				// error toast.
				if (jsonObj.getJSONArray("viewCV") != null) {
					JSONArray cvViews = jsonObj.getJSONArray("viewCV");
					// Later entries overwrite earlier ones. For entries [A, no cvHTML, C], C is
					// the one shown.
					for (int i = 0; i < cvViews.length(); i++) {

						JSONObject jsonObj1 = cvViews.getJSONObject(i);
						if (!jsonObj1.isNull("cvHTML")) {
							cv_html_data = jsonObj1.getString("cvHTML");

						}

					}
				}
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(), "Unable to get response from server.  Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Percent-encoding makes the HTML plain ASCII so loadData can read it as URL-encoded data.
		// Without it, characters such as '#' or '%' in the HTML could cut off or corrupt the page.
		cv_html_data = Uri.encode(cv_html_data);
		cv_html.loadData(cv_html_data, "text/html; charset=UTF-8", "US-ASCII");

		// The page is fitted to the screen width first, and the user can zoom in with the built-in
		// controls.
		cv_html.getSettings().setLoadWithOverviewMode(true);
		cv_html.getSettings().setUseWideViewPort(true);
		cv_html.getSettings().setBuiltInZoomControls(true);

		cv_html.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		cv_html.setScrollbarFadingEnabled(false);

	}

	public String fixHTMLText(String obj) {

		// The replacements run left to right, each on the result of the one before. A literal text
		// `say \"hi\"\r\n` becomes `say "hi"` after the first step and ends as `say "hi"<br>`.
		return obj.replace("\\\"", "\"").replace("\\\\", "\\").replace("\\/", "/").replace("\\r\\n", "<br>").replace("\r\n", "<br>")
				.replace("\\t", "\t").replace("\t", "\t");
	}
}
