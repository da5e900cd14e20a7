// Stand-in for the ad network's analytics tracker (not served): it sends nothing anywhere and
// only writes each event to the log, under the tag "AnalyticsTracker".
package com.taltevel.ads;

import android.content.Context;
import android.util.Log;

import com.taltevel.EventSink;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsTracker implements EventSink {
    private static final String TAG = "AnalyticsTracker";

    public AnalyticsTracker(Context context) {
    }

    @Override
    public void track(String name, Map<String, Object> params) {
        Log.d(TAG, name + " " + params);
    }

    @Override
    public void trackJson(JSONObject object) {
        Log.d(TAG, String.valueOf(object));
    }

    @Override
    public boolean trackEvent(String name, Object... params) {
        Log.d(TAG, name + " " + Arrays.toString(params));
        return true;
    }
}
