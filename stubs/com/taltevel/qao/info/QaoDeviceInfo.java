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
    public String getDeviceCountry() { return deviceCountry; }
    public String getNetworkCountry() { return networkCountry; }
    public String getConfigLanguage() { return configLanguage; }
    public String getModel() { return model; }
    public String getVendor() { return vendor; }
    public String getFingerprint() { return fingerprint; }
    public int getSdkInt() { return sdkInt; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getLocalLanguage() { return localLanguage; }
    public String getAndroidAdId() { return androidAdId; }
    public String getClientIp() { return clientIp; }
    public String getMac() { return mac; }
    public String getNetCarrier() { return netCarrier; }
    public int getNetworkType() { return networkType; }
    public String getOsVersion() { return osVersion; }
    public String getProduct() { return product; }
    public int getResolutionWidth() { return resolutionWidth; }
    public int getResolutionHeight() { return resolutionHeight; }
    public String getTimezoneId() { return timezoneId; }
    public int getTimezoneOffset() { return timezoneOffset; }
    public String getUserAgent() { return userAgent; }
    public String getBtMac() { return btMac; }
    public String getFbAid() { return fbAid; }
    public boolean isVpnConnected() { return vpnConnected; }
}
