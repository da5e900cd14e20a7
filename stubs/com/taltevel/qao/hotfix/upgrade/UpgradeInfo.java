// Stand-in for the hot-fix SDK's upgrade answer (not served): version code and version name from JSON.
package com.taltevel.qao.hotfix.upgrade;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfo {
    public int versionCode;
    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public static UpgradeInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UpgradeInfo info = new UpgradeInfo();
        info.versionCode = json.optInt("versionCode");
        info.versionName = json.optString("versionName");
        return info;
    }

    /** null for empty or malformed text. */
    public static UpgradeInfo fromJsonString(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }
}
