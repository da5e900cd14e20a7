// Stand-in for the hot-fix SDK's device info holder (not served): keeps and returns what was set.
package com.taltevel.qao.info;

import android.content.Context;
import android.view.View;

public class QaoDeviceInfo {
    private String androidId;
    private String deviceCountry;
    private String networkCountry;
    private String configLanguage;
    private String model;
    private String vendor;
    private String fingerprint;
    private int sdkInt;
    private double latitude;
    private double longitude;
    private String localLanguage;
    private String androidAdId;
    private String clientIp;
    private String mac;
    private String netCarrier;
    private int networkType;
    private String osVersion;
    private String product;
    private int resolutionWidth;
    private int resolutionHeight;
    private String timezoneId;
    private int timezoneOffset;
    private String userAgent;
    private String btMac;
    private String fbAid;
    private boolean vpnConnected;

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public String getAndroidId() { return androidId; }
    public void setAndroidId(String v) { androidId = v; }
    public String getDeviceCountry() { return deviceCountry; }
    public void setDeviceCountry(String v) { deviceCountry = v; }
    public String getNetworkCountry() { return networkCountry; }
    public void setNetworkCountry(String v) { networkCountry = v; }
    public String getConfigLanguage() { return configLanguage; }
    public void setConfigLanguage(String v) { configLanguage = v; }
    public String getModel() { return model; }
    public void setModel(String v) { model = v; }
    public String getVendor() { return vendor; }
    public void setVendor(String v) { vendor = v; }
    public String getFingerprint() { return fingerprint; }
    public void setFingerprint(String v) { fingerprint = v; }
    public int getSdkInt() { return sdkInt; }
    public void setSdkInt(int v) { sdkInt = v; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public String getLocalLanguage() { return localLanguage; }
    public void setLocalLanguage(String v) { localLanguage = v; }
    public String getAndroidAdId() { return androidAdId; }
    public void setAndroidAdId(String v) { androidAdId = v; }
    public String getClientIp() { return clientIp; }
    public void setClientIp(String v) { clientIp = v; }
    public String getMac() { return mac; }
    public void setMac(String v) { mac = v; }
    public String getNetCarrier() { return netCarrier; }
    public void setNetCarrier(String v) { netCarrier = v; }
    public int getNetworkType() { return networkType; }
    public void setNetworkType(int v) { networkType = v; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String v) { osVersion = v; }
    public String getProduct() { return product; }
    public void setProduct(String v) { product = v; }
    public int getResolutionWidth() { return resolutionWidth; }
    public void setResolutionWidth(int v) { resolutionWidth = v; }
    public int getResolutionHeight() { return resolutionHeight; }
    public void setResolutionHeight(int v) { resolutionHeight = v; }
    public String getTimezoneId() { return timezoneId; }
    public void setTimezoneId(String v) { timezoneId = v; }
    public int getTimezoneOffset() { return timezoneOffset; }
    public void setTimezoneOffset(int v) { timezoneOffset = v; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String v) { userAgent = v; }
    public String getBtMac() { return btMac; }
    public void setBtMac(String v) { btMac = v; }
    public String getFbAid() { return fbAid; }
    public void setFbAid(String v) { fbAid = v; }
    public boolean isVpnConnected() { return vpnConnected; }
    public void setVpnConnected(boolean v) { vpnConnected = v; }
}
