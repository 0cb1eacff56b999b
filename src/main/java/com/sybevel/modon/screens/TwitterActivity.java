/*
 * Posts the text from the "tw_msg" extra to Twitter through twitter4j and returns a status text to
 * the caller as "responseMsg". When an access token is stored, the tweet is posted at once on a
 * background task. Without one, the code fetches a request token and opens the authorization page
 * in a WebView. The callback arrives in onNewIntent, which exchanges the verifier for an access
 * token, saves it in SESSION_STATE and then posts. The twitter and requestToken fields are shared
 * between onCreate and onNewIntent, so the same instance must receive the callback. One progress
 * dialog is reused across both paths.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.common.ObscuredSharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterActivity extends Activity implements IHttpRequester {
	/**
	 * Shown in onCreate, dismissed when a task ends, and shown again while onNewIntent exchanges
	 * the token.
	 */
	ProgressDialog progressDialog;
	private SharedPreferences prefs;
	/**
	 * Set by the background task in onCreate and needed later in onNewIntent to exchange the
	 * verifier.
	 */
	RequestToken requestToken;
	String tw_msg;
	/**
	 * Written in doInBackground and read in onPostExecute. AsyncTask runs the two in order, so the
	 * UI thread sees the final value.
	 */
	String response_message = "";
	Twitter twitter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tw_msg = getIntent().getStringExtra("tw_msg");
		// The last argument makes the dialog cancelable.
		progressDialog = ProgressDialog.show(this, "", "Tweeting Job...",
				false, true);

		// TWITTER
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
		builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
		twitter4j.conf.Configuration configuration = builder.build();
		TwitterFactory tf = new TwitterFactory(configuration);
		twitter = tf.getInstance();
		prefs = new ObscuredSharedPreferences(this,
				getSharedPreferences("SESSION_STATE", MODE_PRIVATE));
		AccessToken accessToken = new AccessToken(
				prefs.getString("TWAccessTokenKey", ""),
				prefs.getString("TWAccessTokenSecret", ""));

		// A missing stored token is read as "", which starts the authorization flow instead of
		// posting.
		if (accessToken == null || "".equals(accessToken.getToken())) {
			setContentView(R.layout.linkedin_auth);
			new AsyncTask<Integer, Void, String>() {
				@Override
				protected String doInBackground(Integer... params) {
					try {
						requestToken = twitter
								.getOAuthRequestToken("x-oauthflow-twitter://callback");
					} catch (TwitterException e) {
						e.printStackTrace();
						// An empty string tells onPostExecute that fetching the request token
						// failed.
						return "";
					}
					String url = Uri.parse(requestToken.getAuthorizationURL())
							.toString();
					return url;
				}

				@Override
				protected void onPostExecute(String url) {
					progressDialog.dismiss();
					if ("".equals(url)) {
						notifyParentAndExitWith("Error tweeting this job.");
						return;
					}
					// The authorization page is shown in the linkedin_auth layout's WebView, with
					// JavaScript enabled for it.
					WebView w = (WebView) findViewById(R.id.webView_linkedin);
					w.getSettings().setJavaScriptEnabled(true);
					w.loadUrl(url);

				}
			}.execute();
		} else {
			twitter.setOAuthAccessToken(accessToken);
			new AsyncTask<Integer, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Integer... params) {
					try {
						twitter.updateStatus(tw_msg);
						response_message = "Tweet sent !";
					} catch (TwitterException e) {
						e.printStackTrace();

						// 187: duplicate status
						switch (e.getErrorCode()) {
						case 187:
							response_message = "You have already tweeted this job.";
							break;
						default:
							response_message = "Error tweeting this job.";
							break;
						}

						// onPostExecute ignores this boolean; only response_message decides what
						// the caller sees.
						return false;
					}

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
					notifyParentAndExitWith(response_message);
				}
			}.execute();
		}
	}

	/**
	 * The result is always RESULT_OK, even after a failure, so the caller tells outcomes apart by
	 * the message. When this screen runs inside a parent activity, the result is set on the
	 * parent.
	 */
	private void notifyParentAndExitWith(String responseMsg) {
		Intent data = new Intent();
		data.putExtra("responseMsg", responseMsg);
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, data);
		} else {
			getParent().setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		progressDialog.show();
		Uri uri = intent.getData();
		// Only intents whose data URI carries the OAuth callback prefix are handled.
		if (uri != null
				&& uri.toString().startsWith("x-oauthflow-twitter")) {
			final String verifier = intent.getData().getQueryParameter(
					"oauth_verifier");
			// When the callback has no oauth_verifier parameter, the screen shows a toast and
			// closes without setting a result.
			if (verifier == null) {
				progressDialog.dismiss();
				Toast toast = Toast.makeText(this, "Login failed!!",
						Toast.LENGTH_LONG);
				toast.show();
				finish();
			} else {
				new AsyncTask<Integer, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Integer... params) {

						try {
							AccessToken accessToken = twitter
									.getOAuthAccessToken(requestToken, verifier);

							// The token is saved before tweeting, so later runs skip authorization
							// even if this tweet fails.
							ObscuredSharedPreferences.Editor editor = new ObscuredSharedPreferences(
									TwitterActivity.this,
									getSharedPreferences(
											"SESSION_STATE",
											MODE_PRIVATE)).edit();
							editor.putString("TWAccessTokenKey",
									accessToken.getToken());
							editor.putString(
									"TWAccessTokenSecret",
									accessToken.getTokenSecret());
							editor.commit();
							twitter.updateStatus(tw_msg);
							response_message = "Tweet sent !";
						} catch (TwitterException e) {
							e.printStackTrace();

							// 187: duplicate status
							switch (e.getErrorCode()) {
							case 187:
								response_message = "You have already tweeted this job.";
								break;
							default:
								response_message = "Error tweeting this job.";
								break;
							}
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {

						progressDialog.dismiss();
						notifyParentAndExitWith(response_message);

					}
				}.execute();
			}
		}
	}

}
