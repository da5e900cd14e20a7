// Stand-in for the ad network's property store (not served): reads the SharedPreferences file
// "properties".
package com.taltevel.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevel.PreferenceStore;

public class PropertyStore implements PreferenceStore {
    private final SharedPreferences prefs;

    public PropertyStore(Context context) {
        prefs = context.getSharedPreferences("properties", Context.MODE_PRIVATE);
    }

    @Override
    public String getValue(String name, String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    @Override
    public boolean contains(String name) {
        return prefs.contains(name);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
