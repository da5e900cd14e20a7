// Stand-in for the ad network's session/remote config (not served): no server is asked, so it
// stays inactive with no key, no token and empty payload and items.
package com.taltevel.ads;

import android.content.Context;

import com.taltevel.EventSink;
import com.taltevel.PreferenceStore;
import com.taltevel.RemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TaskScheduler;
import unnamed.TaskSubmitter;

public class SessionManager implements RemoteConfig {

    public SessionManager(Context context, PreferenceStore preferenceStore, TaskSubmitter taskSubmitter,
            TaskScheduler taskScheduler, EventSink eventSink) {
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public JSONObject getPayload() {
        return new JSONObject();
    }

    @Override
    public JSONArray getItems() {
        return new JSONArray();
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
