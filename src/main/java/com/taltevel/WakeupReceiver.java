/*
 * Broadcast receiver that passes each received intent to the IntentHandler located for its
 * context, and does nothing if the lookup returns null.
 */
package com.taltevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltevel.ads.ServiceLocator;

public class WakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IntentHandler handler = ServiceLocator.get(IntentHandler.class, context);
		if (handler != null) {
			handler.handleIntent(context, intent);
		}
	}

}
