// Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which is not
// served: the receiver the manifest declares for the push service's intents. It passes each one to
// the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The library instead starts GCMIntentService under a wake lock.
		GCMBaseIntentService.deliver(context, intent);
	}
}
