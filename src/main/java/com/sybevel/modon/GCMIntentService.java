package com.sybevel.modon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.sybevel.modon.common.BaytConstants;
import com.sybevel.modon.screens.Home;
import com.sybevel.modon.screens.JobAlerts;
import com.sybevel.modon.screens.JobsList;
import com.sybevel.modon.screens.MyCVs;
import com.google.android.gcm.GCMBaseIntentService;

// This is a global receiver, where message is received and parsed, which
// generates the notification.
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * TAG is unused in this class.
	 */
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	@Override
	protected void onError(Context context, String errorId) {
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
	
		String message = intent.getStringExtra("message");

		// A fixed id means each new message replaces the notification already shown, rather than
		// adding another.
		showNotification(context, 1234560, message);
	}
	@Override
	protected void onRegistered(final Context context, final String regId) {
		Handler mainHandler = new Handler(context.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The registrations send the id from here.
				BaytConstants.reg_id = regId;
			}
		});
		// The id is kept in private preferences "GCM" under key "registrationId"; readers must use
		// the same file and key names.
		SharedPreferences sharedPreferences = getSharedPreferences("GCM", MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("registrationId", regId);
		// commit() writes synchronously, so the id is stored before this callback returns.
		edit.commit();
	}
	@Override
	protected void onUnregistered(Context arg0, String arg1) {
	}



	/**
	 * Shows a notification that opens the screen matching the message text.
	 * @param context
	 * @param notifier_id Notification generated for this notifier_id. Will control overwriting of messages.	 
	 * @param notificationText
	 */
	private void showNotification(Context context, int notifier_id, String notificationText) {
		
		// Home is the fallback when the text matches none of the phrases below.
		Intent intent = new Intent(context, Home.class);
		
		// Matching is a case-insensitive substring test, checked in this order, so the first
		// phrase found wins. The message must not be null, since toLowerCase is called on it.
		if(notificationText.toLowerCase().contains("recommended job alert"))
		{
			intent = new Intent(context, JobsList.class);
			intent.putExtra("request_code", 1);
			intent.putExtra("HTTP_METHOD", "GET");
			
		}else if(notificationText.toLowerCase().contains("saved job alert"))
		{
			intent = new Intent(context, JobAlerts.class);			
		}else if(notificationText.toLowerCase().contains("your cv"))
		{
			intent = new Intent(context, MyCVs.class);			
		}
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(notificationText)
				.setWhen(System.currentTimeMillis()).setContentTitle("MODON").setContentText(notificationText).setContentIntent(contentIntent);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From SDK 26 a notification is shown only on a channel the app has created.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("push", "Push messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("push");
		}
		Notification notification = builder.build();
		// The notification is removed once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;		
	
		nm.notify(notifier_id, notification);
	}
	

}
