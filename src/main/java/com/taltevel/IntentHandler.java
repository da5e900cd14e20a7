/*
 * Handles an intent delivered with a context, as WakeupReceiver and wakeup dispatch do.
 */
package com.taltevel;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {

	void handleIntent(Context context, Intent intent);

}
