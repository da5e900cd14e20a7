/*
 * Chooses the onStartCommand return mode for a given start intent.
 */
package com.taltevel;

import android.content.Intent;

public interface StartModeResolver {

	int resolveStartMode(Intent intent);

}
