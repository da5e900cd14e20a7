// Stand-in for the ad SDK's device info holder (not served): keeps each value set and gives them back in toJson.
package com.taltevel.ads.internal.net;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final JSONObject values = new JSONObject();

    private void put(String name, Object value) {
        try {
            values.putOpt(name, value);
        } catch (JSONException e) {
            // a NaN or infinite number: not kept
        }
    }

    public void setAndroidId(String v) { put("androidId", v); }
    public void setAdvertisingId(String v) { put("advertisingId", v); }
    public void setMacAddress(String v) { put("macAddress", v); }
    public void setLocale(String v) { put("locale", v); }
    public void setNetworkOperator(String v) { put("networkOperator", v); }
    public void setNetworkCountry(String v) { put("networkCountry", v); }
    public void setNetworkType(int v) { put("networkType", v); }
    public void setCountry(String v) { put("country", v); }
    public void setFingerprint(String v) { put("fingerprint", v); }
    public void setLatitude(double v) { put("latitude", v); }
    public void setLongitude(double v) { put("longitude", v); }
    public void setUserAgent(String v) { put("userAgent", v); }
    public void setLanguage(String v) { put("language", v); }
    public void setImei(String v) { put("imei", v); }
    public void setModel(String v) { put("model", v); }
    public void setOsVersion(String v) { put("osVersion", v); }
    public void setProduct(String v) { put("product", v); }
    public void setScreenHeight(int v) { put("screenHeight", v); }
    public void setScreenWidth(int v) { put("screenWidth", v); }
    public void setSdkInt(int v) { put("sdkInt", v); }
    public void setTimezoneId(String v) { put("timezoneId", v); }
    public void setTimezoneOffset(int v) { put("timezoneOffset", v); }
    public void setManufacturer(String v) { put("manufacturer", v); }
    public void setRooted(int v) { put("rooted", v); }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(values.toString());
    }
}
