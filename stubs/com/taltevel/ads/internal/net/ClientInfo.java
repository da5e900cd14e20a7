// Stand-in for the ad SDK's client (app) info holder (not served): keeps each value set and gives them back in toJson.
package com.taltevel.ads.internal.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {
    private final JSONObject values = new JSONObject();

    private void put(String name, Object value) {
        try {
            values.putOpt(name, value);
        } catch (JSONException e) {
            // a NaN or infinite number: not kept
        }
    }

    public void setAppVersionCode(int v) { put("appVersionCode", v); }
    public void setAppVersionName(String v) { put("appVersionName", v); }
    public void setPackageName(String v) { put("packageName", v); }
    public void setApiKey(String v) { put("apiKey", v); }
    public void setInstallTime(long v) { put("installTime", v); }
    public void setUpdateTime(long v) { put("updateTime", v); }
    public void setSdkVersion(String v) { put("sdkVersion", v); }
    public void setChannel(String v) { put("channel", v); }
    public void setInstallerPackageName(String v) { put("installerPackageName", v); }

    public void updateTimestamp() { put("timestamp", System.currentTimeMillis()); }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(values.toString());
    }
}
