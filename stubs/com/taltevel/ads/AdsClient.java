// Stand-in for the ad network's ads client (not served): it keeps what it is given and shows no ads.
package com.taltevel.ads;

import android.content.Context;
import android.util.Log;

import com.taltevel.Capability;
import com.taltevel.EventSink;
import com.taltevel.PreferenceStore;
import com.taltevel.RemoteConfig;

import unnamed.PrefsStore;
import unnamed.TaskSubmitter;

public class AdsClient implements Capability {
    public AdsClient(Context context, PreferenceStore preferenceStore, PrefsStore prefsStore, TaskSubmitter taskSubmitter,
            RemoteConfig remoteConfig, EventSink eventSink) {
        Log.d("AdsClient", "created, active " + remoteConfig.isActive());
    }
}
