// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which is not served.
// It plays the push service too: register hands the app's GCMIntentService a new registration id
// through GCMBaseIntentService.deliver, as the service's registration callback would, and the id is
// kept in this library's own preferences for getRegistrationId.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * GCM needs SDK 8 (Froyo) or later.
	 */
	public static void checkDevice(Context context) {
		// Only the SDK is checked; the library also requires the Google services framework
		// package.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * The manifest must define the permission <package>.permission.C2D_MESSAGE and declare a
	 * receiver guarded by com.google.android.c2dm.permission.SEND.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		PackageInfo receiversInfo;
		try {
			receiversInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		if (receiversInfo.receivers != null) {
			for (ActivityInfo receiver : receiversInfo.receivers) {
				if (GCMBaseIntentService.PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
					// The library also checks that the receiver handles the registration and
					// message actions.
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + GCMBaseIntentService.PERMISSION_GCM_INTENTS);
	}

	/**
	 * Gives the device a new registration id; it reaches the app's GCMIntentService.onRegistered,
	 * after which getRegistrationId returns it.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		// Sender ids are ignored and a random id is delivered at once; the library requests one
		// from the service.
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		GCMBaseIntentService.deliver(context, intent);
	}

	/**
	 * The registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getGCMPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		SharedPreferences.Editor editor = getGCMPreferences(context).edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
