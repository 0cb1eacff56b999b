// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which is not
// served. An intent of the push service (a registration result or a message) handed to deliver
// reaches the app's GCMIntentService, whose onHandleIntent passes it on to onRegistered,
// onUnregistered, onError or onMessage by its action, as the real library does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class GCMBaseIntentService extends IntentService {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

	private static int sCounter = 0;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0] + "-" + (++sCounter));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else {
				// Every error goes straight to onError here; the library first retries
				// SERVICE_NOT_AVAILABLE with backoff through onRecoverableError.
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// Every message reaches onMessage, including deleted_messages ones that the library
			// passes to onDeletedMessages.
			onMessage(context, intent);
		}
	}

	/**
	 * Hands an intent of the push service to the app's GCMIntentService (the class
	 * <package>.GCMIntentService), on the main thread once the current task there is done. A
	 * message is an intent with action com.google.android.c2dm.intent.RECEIVE whose extras are the
	 * message's data (the app reads "message").
	 */
	public static void deliver(final Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GCMBaseIntentService service;
				try {
					service = (GCMBaseIntentService) Class.forName(appContext.getPackageName() + ".GCMIntentService").newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("No GCMIntentService in package " + appContext.getPackageName(), e);
				}
				service.attachBaseContext(appContext);
				// Runs on the main thread without onCreate, unlike an IntentService's worker
				// thread.
				service.onHandleIntent(intent);
			}
		});
	}
}
