// Stand-in for the ad SDK's event tracker (analytics, not served): logs each event with android.util.Log, sends nothing.
package com.taltevel.ads.internal.track;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class TrackClient {
    public static final String TAG = "TrackClient";
    private static final TrackClient INSTANCE = new TrackClient();

    public static TrackClient getInstance() {
        return INSTANCE;
    }

    public void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + (params == null ? "{}" : new TreeMap<>(params)));
    }
}
