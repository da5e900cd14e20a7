/*
 * Unbound Android service whose start command asks a StartModeResolver from the service locator
 * for its restart mode.
 */
package com.taltevel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltevel.ads.ServiceLocator;

public class CommandService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		StartModeResolver resolver = ServiceLocator.get(StartModeResolver.class, this);
		// Not sticky is the fallback when no resolver is found for this context.
		int startMode = Service.START_NOT_STICKY;
		if (resolver != null) {
			startMode = resolver.resolveStartMode(intent);
		}
		return startMode;
	}

}
