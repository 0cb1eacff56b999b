/*
 * Shows a dialog-style activity for writing a message to a social-media contact passed in the
 * launching intent, then sends it over LinkedIn, Facebook or both, as chosen by checkboxes. The
 * layout follows the stored preferred language and is rebuilt on each configuration change.
 * LinkedIn sending runs in an AsyncTask through the app-wide LinkedIn client. Facebook sending
 * goes through a service request whose result comes back through the IHttpRequester callbacks
 * under request code 45. Two flags track which channels are still pending, so the channel that
 * finishes last closes the shared progress dialog and reports the result.
 */
package com.sybevel.modon.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevel.modon.R;
import com.sybevel.modon.common.IHttpRequester;
import com.sybevel.modon.model.AppModel;
import com.sybevel.modon.model.SocialMediaUser;
import com.sybevel.modon.services.BaytServiceManager;
import com.sybevel.modon.util.Farsi;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class FriendMessageDialog extends Activity implements View.OnClickListener,
		IHttpRequester {
	private SocialMediaUser friend;
	ProgressDialog messageSendProgressDialog;
	/**
	 * Set in SendMessage for each checked, visible channel and cleared when that channel's result
	 * arrives; each result handler reads the other flag to decide whether it is the last one.
	 */
	boolean sendingFacebook = false;
	boolean sendingLinkedin = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateView();
	}

	/**
	 * Writes the stored language into AppModel and the base context's resources before
	 * setContentView, so the inflated layout and its strings use that locale. Because the layout
	 * is inflated again, listeners and checkbox states are applied again after every call.
	 */
	private void updateView() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		AppModel.getAppModel().preferredLanguage = settings.getString(
				"preferredLanguage", "en");
		Locale locale = new Locale(AppModel.getAppModel().preferredLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(
				config,
				getBaseContext().getResources().getDisplayMetrics());
		if (AppModel.getAppModel().isLanguageEnglish()) {
			setContentView(R.layout.friends_message_dialog);
		} else {
			setContentView(R.layout.ar_friends_message_dialog);
		}
		friend = (SocialMediaUser) getIntent().getSerializableExtra(
				"send_to");
		// The else branch is needed because finish() does not stop this method; without it a null
		// friend would be dereferenced below.
		if (friend == null)
			finish();
		else {
			findViewById(R.id.friend_send_msg).setOnClickListener(this);
			findViewById(R.id.friend_msg_close).setOnClickListener(this);
			// A channel the friend does not belong to is disabled, and a channel they do belong to
			// starts checked.
			if (!friend
							.isFacebookUser()) {
				((CheckBox) findViewById(R.id.friend_msg_facebook))
						.setEnabled(false);
			} else {
				((CheckBox) findViewById(R.id.friend_msg_facebook))
						.setChecked(true);
			}

			if (!friend
							.isLinkedinUser()) {
				((CheckBox) findViewById(R.id.friend_msg_linkedin))
						.setEnabled(false);
			} else {
				((CheckBox) findViewById(R.id.friend_msg_linkedin))
						.setChecked(true);
			}

			// Username wins; otherwise first and last name are joined by a space, so FirstName "A"
			// with an empty LastName shows "A ". If all three are empty, the layout's default text
			// stays.
			if (!friend.Username.equals("")) {
				((TextView) findViewById(R.id.friend_msg_name))
						.setText(friend.Username);
			} else if (!friend.FirstName.equals("")
					|| !friend.LastName.equals("")) {
				((TextView) findViewById(R.id.friend_msg_name))
						.setText(friend.FirstName + " " + friend.LastName);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_msg_close:
			finish();
			break;
		case R.id.friend_send_msg:
			SendMessage();
			break;
		}
	}

	/**
	 * A checkbox counts only if it exists in the current layout and its parent is visible.
	 */
	private void SendMessage() {
		if (findViewById(R.id.friend_msg_linkedin) != null
				&& ((View) findViewById(R.id.friend_msg_linkedin).getParent())
						.getVisibility() == View.VISIBLE)
			if (((CheckBox) findViewById(R.id.friend_msg_linkedin))
					.isChecked())
				this.sendingLinkedin = true;
		if (findViewById(R.id.friend_msg_facebook) != null
				&& ((View) findViewById(R.id.friend_msg_facebook)
						.getParent()).getVisibility() == View.VISIBLE)
			if (((CheckBox) findViewById(R.id.friend_msg_facebook))
					.isChecked())
				this.sendingFacebook = true;
		// With nothing selected, it returns before any progress dialog is shown.
		if (!sendingLinkedin && !sendingFacebook)
			return;

		// One progress dialog serves both channels and is dismissed only by whichever handler
		// finds the other flag already cleared.
		messageSendProgressDialog = ProgressDialog.show(this,
				Farsi.Convert(getString(R.string.app_name)),
				Farsi.Convert(getString(R.string.msg_sendingMsg)));
		if (sendingLinkedin) {
			final String message = ((EditText) findViewById(R.id.friend_msg_message))
					.getText().toString();
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					Boolean success = false;
					try {
						// NetworkType 2 marks a LinkedIn identity. If the primary identity is not
						// LinkedIn, the linked second instance is tried.
						if (friend.NetworkType == 2) {
							AppModel
									.getAppModel().linkedInClient
									.sendMessage(Arrays
											.asList(new String[] { friend.UserId }),
											"Message from Jobs AbuDhabi",
											params[0]);
						} else if (friend
								.secondNetworkInstance != null
								&& friend
										.secondNetworkInstance.NetworkType == 2) {
							AppModel
									.getAppModel().linkedInClient
									.sendMessage(
											Arrays.asList(new String[] { friend
													.secondNetworkInstance.UserId }),
											"Message from Jobs AbuDhabi",
											params[0]);
						}
						success = true;
					} catch (Exception ex) {
						success = false;
					}

					return success;
				}

				@Override
				protected void onPostExecute(Boolean success) {
					// Runs on the UI thread. While Facebook is still pending, only a
					// LinkedIn-specific failure toast appears here, and the Facebook callback
					// later closes the dialog.
					sendingLinkedin = false;
					if (!sendingFacebook) {
						messageSendProgressDialog.dismiss();
						if (success) {
							EasyTracker
									.getTracker()
									.trackEvent(
											"Activity",
											"Message to Job's LI Friend Sent",
											"", 0L);

							Toast.makeText(getBaseContext(), "Message sent!",
									Toast.LENGTH_LONG).show();
							finish();
						} else {

							Toast.makeText(getBaseContext(),
									"Message sending failed!",
									Toast.LENGTH_LONG).show();
						}
					} else {
						if (!success) {
							Toast.makeText(getBaseContext(),
									"Message sending failed for LinkedIn!",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}.execute(new String[] { message });
		}
		if (sendingFacebook) {
			final String message = ((EditText) findViewById(R.id.friend_msg_message))
					.getText().toString();
			new AsyncTask<String, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					HashMap<String, String> prms = new HashMap<String, String>();
					// NetworkType 1 marks a Facebook identity. The recipient is built as
					// FBEmailUsername followed by "@facebook.com", with the second instance used
					// as a fallback.
					if (friend.NetworkType == 1) {
						prms.put("facebook_name", friend.FBEmailUsername
								+ "@facebook.com");
					} else if (friend
							.secondNetworkInstance != null
							&& friend.secondNetworkInstance.NetworkType == 1) {
						prms.put(
								"facebook_name",
								friend.secondNetworkInstance.FBEmailUsername
										+ "@facebook.com");
					}
					prms.put("subject", "Message from Jobs AbuDhabi");
					prms.put("message", params[0]);
					// showProgress is turned off because this activity already shows its own
					// dialog. Request code 45 routes the reply to onRequestSuccess or
					// onRequestFailure, so the true returned here does not reflect delivery.
					BaytServiceManager sm = new BaytServiceManager();
					sm.showProgress = false;
					sm.execute("/facebook/send_email/",
							45,
							FriendMessageDialog.this, "POST", prms);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean success) {
					int x = 2;
					x++;

				}
			}.execute(new String[] { message });
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Gives the tracker a context before any trackEvent call in the send handlers.
        EasyTracker.getInstance().setContext(this);
    }
	/**
	 * Does for Facebook what the LinkedIn onPostExecute does: it clears this channel's flag,
	 * finishes the activity only on overall success, and keeps the dialog open while LinkedIn is
	 * pending.
	 */
	private void onFacebookMessageSent(boolean success) {
		sendingFacebook = false;
		if (!sendingLinkedin) {
			messageSendProgressDialog.dismiss();
			if (success) {
				EasyTracker.getTracker().trackEvent(
						"Activity",
						"Message to Job's FB Friend Sent",
						"", 0L);

				Toast.makeText(getBaseContext(), "Message sent!",
						Toast.LENGTH_LONG).show();
				finish();
			} else {

				Toast.makeText(getBaseContext(), "Message sending failed!",
						Toast.LENGTH_LONG).show();
			}
		} else {
			if (!success) {
				Toast.makeText(getBaseContext(),
						"Message sending failed for Facebook!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRequestSuccess(String json, int request_code) {

		// Only code 45, the Facebook send request, is handled; replies under any other code are
		// ignored.
		switch (request_code) {
		case 45:
			onFacebookMessageSent(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(int error_code, int request_code) {
		// A failure for code 45 leaves the activity open so the user can try again.
		switch (request_code) {
		case 45:
			onFacebookMessageSent(false);
			break;

		default:
			break;
		}
	}
}
