/*
 * Runs LinkedIn's OAuth flow in two background steps with a WebView between them. The first step
 * asks oAuthService for a request token and the sign-in address, and the WebView shows that page.
 * The redirect to CALLBACK_URL hands its verifier to loadConnections, which trades it, with the
 * same request token, for the access token and then fetches the connections. liToken is the state
 * the two steps share, so the exchange depends on the first step having run in this same instance.
 * Every path, success or failure, ends in finishWith, and the one ProgressDialog is shown and
 * dismissed around each step.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevel.modon.R;
import com.sybevel.modon.common.SocialMedia;
import com.sybevel.modon.model.AppModel;
import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Connections;

/**
 * Signs in to LinkedIn in a WebView, keeps the access token and client in AppModel, loads the
 * connections into SocialMedia and reports the result through
 * SocialMedia.onLinkedInAuthenticated before it finishes. With a token already kept, the sign-in
 * page is skipped.
 */
public class LinkedinActivity extends Activity {

	private static final String CALLBACK_URL = "x-oauthflow-linkedin://callback";

	final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_API_SECRET");
	/**
	 * Written on the worker thread of the first task and read by the exchange in loadConnections.
	 * It stays null when a kept token skips the sign-in, and then the exchange branch is never
	 * reached.
	 */
	LinkedInRequestToken liToken;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkedin_auth);
		// Cancelable (the last argument) and shown from the start. The first task dismisses it so
		// the sign-in page can be used, and the callback shows it again for the exchange.
		progressDialog = ProgressDialog.show(this, "", "Loading contacts from LinkedIn...", false, true);

		if (AppModel.getAppModel().linkedInAccessToken != null) {
			// A null verifier is fine here, since loadConnections only needs one when no token is
			// kept.
			loadConnections(null);
			return;
		}

		final WebView w = (WebView) findViewById(R.id.webView_linkedin);
		w.getSettings().setJavaScriptEnabled(true);
		// The sign-in page ends by redirecting to the callback, which carries the oauth_verifier.
		w.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_URL)) {
					progressDialog.show();
					// When the user refuses, the redirect carries no oauth_verifier,
					// getQueryParameter gives null, and loadConnections reports false.
					loadConnections(Uri.parse(url).getQueryParameter("oauth_verifier"));
					// True stops the WebView from loading the callback address itself.
					return true;
				}
				// Every other address, such as the pages of the sign-in itself, loads in the
				// WebView as usual.
				return false;
			}
		});

		new AsyncTask<Integer, Void, String>() {
			@Override
			protected String doInBackground(Integer... params) {
				try {
					liToken = oAuthService.getOAuthRequestToken(CALLBACK_URL);
					return liToken.getAuthorizationUrl();
				} catch (Exception e) {
					e.printStackTrace();
					// Null tells onPostExecute to report failure instead of loading a page.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String url) {
				progressDialog.dismiss();
				if (url != null)
					w.loadUrl(url);
				else
					finishWith(false);
			}
		}.execute();
	}

	/**
	 * Exchanges the verifier for the access token when none is kept yet, then loads the
	 * connections. A refused sign-in (no verifier) or a failed request reports false.
	 */
	private void loadConnections(String verifier) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... strings) {
				try {
					if (AppModel.getAppModel().linkedInAccessToken == null) {
						if (strings[0] == null)
							return false;
						// Kept before the client is built, so a token obtained here survives even
						// if fetching the connections fails, and the next start skips the sign-in.
						AppModel.getAppModel().linkedInAccessToken = oAuthService.getOAuthAccessToken(liToken, strings[0]);
					}
					LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance("YOUR_LINKEDIN_API_KEY", "YOUR_LINKEDIN_API_SECRET");
					LinkedInApiClient client = factory.createLinkedInApiClient(AppModel.getAppModel().linkedInAccessToken);
					Connections connections = client.getConnectionsForCurrentUser();

					// Kept only after the connections call has succeeded.
					AppModel.getAppModel().linkedInClient = client;

					SocialMedia.getInstance().LoadLinkedInContacts(connections);

					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();
				finishWith(result);
			}
		}.execute(verifier);
	}

	private void finishWith(boolean result) {
		// The listener is told before finish, so it hears the result even though the activity then
		// closes.
		SocialMedia.getInstance().onLinkedInAuthenticated(result);
		finish();
	}
}
