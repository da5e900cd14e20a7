// Stand-in for the ad network's splash monitor (not served): start only writes to the log, under
// the tag "SplashMonitor".
package com.taltevel.ads;

import android.content.Context;
import android.util.Log;

import com.taltevel.Capability;
import com.taltevel.PreferenceStore;
import com.taltevel.RemoteConfig;

import unnamed.PrefsStore;

public class SplashMonitor implements MlService {
    private final RemoteConfig remoteConfig;

    public SplashMonitor(Context context, PrefsStore prefsStore, Capability capability, RemoteConfig remoteConfig,
            PreferenceStore preferenceStore) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void start() {
        Log.d("SplashMonitor", "start, active " + remoteConfig.isActive());
    }
}
