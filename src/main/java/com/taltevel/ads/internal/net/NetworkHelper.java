package com.taltevel.ads.internal.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.taltevel.ads.internal.config.ApiConfig;
import com.taltevel.ads.internal.config.ChannelReader;
import com.taltevel.ads.internal.util.AlarmConstants;
import com.taltevel.ads.internal.util.AppInfo;
import com.taltevel.ads.internal.util.DataEncoder;
import com.taltevel.ads.internal.util.GeoLocation;
import com.taltevel.ads.internal.util.PreferenceHelper;
import com.taltevel.ads.internal.track.TrackClient;
import com.taltevel.qao.Qao;
import com.taltevel.qao.hotfix.upgrade.Base64Coder;
import com.taltevel.qao.hotfix.upgrade.CryptoUtil;
import com.taltevel.qao.hotfix.upgrade.UpgradeInfo;
import com.taltevel.qao.info.QaoClientInfo;
import com.taltevel.qao.info.QaoDeviceInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.bi.track.ConnectionReceiver;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.virgo.volley.NetworkResponse;
import org.virgo.volley.RequestQueue;

public final class NetworkHelper {

    public static String apiKey;
    public static String serverUrl;
    public static String sdkName;
    public static String sdkVersion;
    private static Map<String, String> extraParams;
    private KeyStore trustStore;

    private static InputStream base64ToStream(String pemBase64) {
        try {
            byte[] decoded = Base64.decode(pemBase64, Base64.DEFAULT);
            return new ByteArrayInputStream(decoded);
        } catch (Exception e) {
            return null;
        }
    }

    public NetworkHelper(Context context, String certAssetPath, String certBase64Fallback) {
        this.trustStore = loadCertificateFromAssets(context, certAssetPath);

        if (this.trustStore == null) {
            this.trustStore = loadCertificateFromString(certBase64Fallback);
        }
    }

    private static KeyStore loadCertificateFromString(String certBase64) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream pemStream = base64ToStream(certBase64);

            Certificate cert;
            try {
                cert = cf.generateCertificate(pemStream);
            } finally {
                pemStream.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", cert);
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }

    private static KeyStore loadCertificateFromAssets(Context context, String assetPath) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream certInput = new BufferedInputStream(context.getAssets().open(assetPath));

            Certificate cert;
            try {
                cert = cf.generateCertificate(certInput);
            } finally {
                certInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", cert);
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }

    public final SSLSocketFactory getSslSocketFactory()
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (this.trustStore == null) {
            throw new RuntimeException("No KeyStore");
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(this.trustStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }

    public static ClientInfo buildClientInfo(Context context, String apiKey) {
        ClientInfo clientInfo = new ClientInfo();
        try {
            clientInfo.setAppVersionCode(AppInfo.getAppVersionCode(context));
            clientInfo.setPackageName(context.getPackageName());
            clientInfo.setApiKey(apiKey);
            clientInfo.setInstallTime(AppInfo.getInstallTime(context));
            clientInfo.setUpdateTime(AppInfo.getUpdateTime(context));
            clientInfo.setSdkVersion("40000.10.4");
            clientInfo.updateTimestamp();
            String version;
            try {
                PackageManager pm = context.getPackageManager();
                version = AppInfo.getVersionName(pm.getPackageInfo(context.getPackageName(), 0));
                clientInfo.setAppVersionName(version);
            } catch (Exception e) {
            }

            clientInfo.setChannel(AppInfo.getChannel(context));

            clientInfo.setInstallerPackageName(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientInfo;
    }

    public static DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setAndroidId(AppInfo.getAndroidId(context));

        deviceInfo.setAdvertisingId(AppInfo.getAdvertisingId(context));

        deviceInfo.setMacAddress(AppInfo.getMacAddress());

        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        deviceInfo.setLocale(locale.toString());

        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        String simCountryIso = tm.getSimCountryIso();
        if (TextUtils.isEmpty(simCountryIso)) {
            simCountryIso = locale.getCountry();
        } else {
            simCountryIso = simCountryIso.toUpperCase();
        }

        deviceInfo.setNetworkOperator(tm.getNetworkOperatorName());
        deviceInfo.setNetworkCountry(tm.getNetworkCountryIso());
        deviceInfo.setNetworkType(tm.getNetworkType());

        deviceInfo.setCountry(simCountryIso);

        deviceInfo.setFingerprint(Build.FINGERPRINT);

        GeoLocation loc = AppInfo.getLocation(context);
        if (loc != null) {
            deviceInfo.setLatitude(loc.latitude.doubleValue());
            deviceInfo.setLongitude(loc.longitude.doubleValue());
        }

        deviceInfo.setUserAgent(AppInfo.getUserAgent(context));

        String language = Locale.getDefault().getLanguage();
        deviceInfo.setLanguage(language);

        deviceInfo.setImei("");

        deviceInfo.setModel(Build.MODEL);

        deviceInfo.setOsVersion(Build.VERSION.RELEASE);

        deviceInfo.setProduct(Build.PRODUCT);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        deviceInfo.setScreenHeight(dm.heightPixels);
        deviceInfo.setScreenWidth(dm.widthPixels);

        deviceInfo.setSdkInt(Build.VERSION.SDK_INT);

        deviceInfo.setTimezoneId(Calendar.getInstance().getTimeZone().getID());
        deviceInfo.setTimezoneOffset(Calendar.getInstance().getTimeZone().getRawOffset());

        deviceInfo.setUserAgent(AppInfo.getUserAgent(context));

        deviceInfo.setManufacturer(Build.MANUFACTURER);

        deviceInfo.setRooted(AppInfo.isRooted() ? 1 : 0);

        return deviceInfo;
    }

    public static JSONObject copyJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        String[] names = new String[0];
        try {
            JSONArray namesJsonArray = jsonObject.names();
            if (namesJsonArray != null) {
                int size = namesJsonArray.length();
                names = new String[size];
                for (int i = 0; i < size; i++) {
                    names[i] = namesJsonArray.optString(i);
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // ignore
        }

        try {
            return new JSONObject(jsonObject, names);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String buildRequestJson(Context context, String apikey) {
        JSONObject jsonObject = new JSONObject();
        try {
            DeviceInfo deviceInfo = buildDeviceInfo(context);
            jsonObject.putOpt("deviceInfo", deviceInfo.toJson());

            ClientInfo clientInfo = buildClientInfo(context, apikey);
            jsonObject.putOpt("clientInfo", clientInfo.toJson());
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    public static String toJsonString(ApiConfig apiConfig) {
        if (apiConfig != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("status", apiConfig.getStatus());
                jsonObject.putOpt("ttl", apiConfig.getTtl());
                jsonObject.putOpt("expireTime", apiConfig.getExpireTime());
                jsonObject.putOpt("apiList", apiListToJson(apiConfig));

                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static JSONArray apiListToJson(ApiConfig apiConfig) {
        JSONArray json = new JSONArray();
        try {
            List<ApiConfig.ApiItem> apiList = apiConfig.getApiList();
            if (apiList != null && apiList.size() > 0) {
                for (ApiConfig.ApiItem item : apiList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("name", item.getName());
                    jsonObject.putOpt("url", item.getUrl());
                    json.put(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static ApiConfig parseConfigJson(String content) {
        ApiConfig result = new ApiConfig();
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                result.setStatus(jsonObject.optInt("status"));
                result.setTtl(jsonObject.optInt("ttl"));
                result.setExpireTime(jsonObject.optLong("expireTime"));
                result.setApiList(parseApiList(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static List<ApiConfig.ApiItem> parseApiList(JSONObject json) {

        List<ApiConfig.ApiItem> result = new ArrayList<>();

        JSONArray jsonArray = json.optJSONArray("apiList");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ApiConfig.ApiItem item = new ApiConfig.ApiItem();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                item.setName(jsonObject.optString("name"));
                item.setUrl(jsonObject.optString("url"));
                result.add(item);
            }
        }
        return result;
    }

    public static byte[] compressAndEncode(byte[] input) throws IOException {
        byte[] encoded = DataEncoder.encode(input);
        return deflate(encoded);
    }

    public static byte[] deflate(byte[] input)
            throws IOException {
        if ((input == null) || (input.length == 0)) {
            return null;
        }
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(arrayOutputStream);
        deflaterOutputStream.write(input);
        arrayOutputStream.close();
        deflaterOutputStream.close();
        return arrayOutputStream.toByteArray();
    }

    public static byte[] inflate(byte[] data)
            throws IOException {
        if ((data == null) || (data.length == 0)) {
            return null;
        }
        InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (; ; ) {
            int count = inflaterInputStream.read(buffer);
            if (count <= 0) {
                break;
            }
            outputStream.write(buffer, 0, count);
        }
        inflaterInputStream.close();
        outputStream.close();
        return outputStream.toByteArray();
    }

    public static Map<String, String> getDefaultPolicy() {
        Map<String, String> defaultPolicies = new HashMap<>();
        defaultPolicies.put("rp", "");
        defaultPolicies.put("go", "");
        defaultPolicies.put("ev", "");
        defaultPolicies.put("evc", "https://policy.sdkservice.example/sdk/events_control");
        return defaultPolicies;
    }

    public static Object getFieldValue(Object object, Class<?> cls, String name)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static byte[] decryptResponse(byte[] data)
            throws IOException {
        CryptoUtil cryptoUtil = new CryptoUtil();
        double d = 323893471.0286D;
        String key = Long.toHexString(Double.doubleToLongBits(d));
        cryptoUtil.setKey(CryptoUtil.parseKey(key));

        int count = data.length / 16;

        // Decrypts the payload in 16-byte blocks; trailing bytes stay zero
        byte[] target = new byte[data.length];
        byte[] temp = new byte[16];
        for (int i = 0; i < count; i++) {
            System.arraycopy(data, i << 4, temp, 0, 16);
            temp = cryptoUtil.decryptBlock(temp);
            for (int j = 0; j < 16; j++) {
                target[(i << 4) + j] = temp[j];
            }
        }
        String base64Str = CryptoUtil.bytesToString(target).trim();
        data = Base64Coder.decode(base64Str);
        if (data.length == 0) {
            return null;
        }

        return inflate(data);
    }

    private static JSONObject buildQaoClientInfo(Context context, QaoClientInfo gpInfo) {
        if (gpInfo == null) {
            return null;
        }
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("channel", Qao.getChannel());
            try {
                clientInfo.put("pkgName", context.getPackageName());

                UpgradeInfo localServerInfo = NetworkHelper.getLocalServerInfo(context);
                if (localServerInfo != null) {
                    clientInfo.put("versionCode", localServerInfo.versionCode);
                    clientInfo.put("versionName", localServerInfo.getVersionName());
                }

                clientInfo.put("tag", 1);
                clientInfo.put("gpCountry", gpInfo.getGpCountry());
                clientInfo.put("fileMD5", gpInfo.getFileMd5());
                clientInfo.put("signatureMD5", gpInfo.getSignatureMd5());
                clientInfo.put("userGroupId", gpInfo.getUserGroupId());
                clientInfo.put("installerPackageName", gpInfo.getInstallerPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return clientInfo;
    }

    private static JSONObject buildQaoDeviceInfo(Context context, QaoDeviceInfo qaoDeviceInfo) {
        if (qaoDeviceInfo == null) {
            return null;
        }
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("androidId", qaoDeviceInfo.getAndroidId());
            deviceInfo.put("deviceCountry", qaoDeviceInfo.getDeviceCountry());
            deviceInfo.put("networkCountry", qaoDeviceInfo.getNetworkCountry());
            deviceInfo.put("configLanguage", qaoDeviceInfo.getConfigLanguage());
            deviceInfo.put("model", qaoDeviceInfo.getModel());
            deviceInfo.put("vendor", qaoDeviceInfo.getVendor());
            deviceInfo.put("fingerprint", qaoDeviceInfo.getFingerprint());
            deviceInfo.put("sdkInt", qaoDeviceInfo.getSdkInt());
            deviceInfo.put("latitude", qaoDeviceInfo.getLatitude());
            deviceInfo.put("longitude", qaoDeviceInfo.getLongitude());
            deviceInfo.put("localLanguage", qaoDeviceInfo.getLocalLanguage());
            deviceInfo.put("isRTL", QaoDeviceInfo.isRtl(context));
            deviceInfo.put("androidAdId", qaoDeviceInfo.getAndroidAdId());
            deviceInfo.put("clientIP", qaoDeviceInfo.getClientIp());
            deviceInfo.put("mac", qaoDeviceInfo.getMac());
            deviceInfo.put("netCarrier", qaoDeviceInfo.getNetCarrier());
            deviceInfo.put("networkType", qaoDeviceInfo.getNetworkType());
            deviceInfo.put("osVersion", qaoDeviceInfo.getOsVersion());
            deviceInfo.put("product", qaoDeviceInfo.getProduct());
            deviceInfo.put("resolutionWidth", qaoDeviceInfo.getResolutionWidth());
            deviceInfo.put("resolutionHeight", qaoDeviceInfo.getResolutionHeight());
            deviceInfo.put("timezoneId", qaoDeviceInfo.getTimezoneId());
            deviceInfo.put("timezoneOffset", qaoDeviceInfo.getTimezoneOffset());
            deviceInfo.put("userAgent", qaoDeviceInfo.getUserAgent());
            deviceInfo.put("btMac", qaoDeviceInfo.getBtMac());
            deviceInfo.put("fbAid", qaoDeviceInfo.getFbAid());
            deviceInfo.put("vpnConnected", qaoDeviceInfo.isVpnConnected());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

     public static UpgradeInfo checkUpgrade(Context context, QaoClientInfo clientInfo, QaoDeviceInfo deviceInfo) {
        try {
            // 确定URL
            String upgradeUrl = ChannelReader.getUrl("ud");
            if (TextUtils.isEmpty(upgradeUrl)) {
                upgradeUrl = "https://api.sdkservice.example:84/v1/update";
            }

            JSONObject root = new JSONObject();
            // 1. 构建 client info
            root.put("channel", Qao.getChannel());
            UpgradeInfo localServerInfo = null;
            if (clientInfo != null) {
                root.put("pkgName", context.getPackageName());
                localServerInfo = getLocalServerInfo(context);
                if (localServerInfo != null) {
                    root.put("versionCode", localServerInfo.versionCode);
                    root.put("versionName", localServerInfo.getVersionName());
                }
                root.put("tag", 1);
            }

            // 2. 构建 gp info
            if (clientInfo != null) {
                JSONObject clientInfoJson = buildQaoClientInfo(context, clientInfo);
                if (clientInfo != null) {
                    root.put("clientInfo", clientInfoJson);
                }
            }
            // 3. 构建 device info
            if (deviceInfo != null) {
                JSONObject deviceInfoJson = buildQaoDeviceInfo(context, deviceInfo);
                if (deviceInfo != null) {
                    root.put("deviceInfo", deviceInfoJson);
                }
            }

            logDebug("upgrade", root.toString());
            byte[] responseData = postRequest(upgradeUrl, root.toString().getBytes());
            if (responseData != null) {
                JSONObject response = new JSONObject(new String(responseData));
                logDebug("upgrade", response.toString());
                return UpgradeInfo.fromJson(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] postRequest(String url, byte[] data) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int retries = 3;
        for (int i = 0; i < retries; i++) {
            try {
                byte[] result = null;
                URL conURL = new URL(url.trim());
                HttpURLConnection httpURLConnection = (HttpURLConnection) conURL.openConnection();
                if (TextUtils.equals("https", conURL.getProtocol())) {
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(SslContextHolder.getInstance().getSslSocketFactory());
                }
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "UTF-8");
                httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                httpURLConnection.addRequestProperty("ClienTime", System.currentTimeMillis() + "");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(30000);

                OutputStream outStream = httpURLConnection.getOutputStream();

                double dValue = 323893471.0286;
                CryptoUtil encoder = new CryptoUtil();
                long longBits = Double.doubleToLongBits(dValue);
                String key = Long.toHexString(longBits);
                encoder.setKey(CryptoUtil.parseKey(key));

                byte[] b = encoder.encrypt(Base64Coder.encode(deflate(data)));
                outStream.write(b);
                httpURLConnection.getOutputStream().flush();
                httpURLConnection.getOutputStream().close();
                byte[] tempBuf = new byte[1024];
                int rc = 0;
                ByteArrayOutputStream rs = new ByteArrayOutputStream();

                InputStream is = httpURLConnection.getInputStream();
                while ((rc = is.read(tempBuf)) != -1) {
                    rs.write(tempBuf, 0, rc);
                    rs.flush();
                }
                result = rs.toByteArray();
                result = decryptResponse(result);
                rs.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                SystemClock.sleep(3000);
            }
        }
        return null;
    }

    public static UpgradeInfo getLocalServerInfo(Context context) {
        String serverStr = PreferenceHelper.getInstance(context).getString("local_server_info", null);
        return UpgradeInfo.fromJsonString(serverStr);
    }
    private static long activeStartElapsed = SystemClock.elapsedRealtime();

    public static void onAppActive(boolean enabled, Context context) {
        if (enabled) {
            reportActiveIfDue(context);
            AlarmConstants.scheduleReceiver(
                    context,
                    ConnectionReceiver.class,
                    AlarmConstants.DEFAULT_INTERVAL);
        }
        activeStartElapsed = SystemClock.elapsedRealtime();

    }

    public static void onAppActiveWithParams(boolean enabled, Context context, Map<String, String> params) {
        if (params != null) {
            extraParams = params;
        }
        onAppActive(enabled, context);
    }
    public static synchronized void reportActiveIfDue(Context context) {
        if (context != null) {
            long lastActiveTime = PreferenceHelper.getInstance(context)
                    .getLong("oem_last_active_time");
            if (System.currentTimeMillis() - lastActiveTime > TimeUnit.HOURS.toMillis(12L)) {
                Map<String, String> params = new HashMap<>();

                long runningTime = SystemClock.elapsedRealtime() - activeStartElapsed;
                params.put("runningTime", String.valueOf(runningTime));
                params.put("packageName", context.getPackageName());
                if (extraParams != null) {
                    params.putAll(extraParams);
                }
                TrackClient.getInstance().logEvent("active", params);
                PreferenceHelper.getInstance(context)
                        .putLong("oem_last_active_time", System.currentTimeMillis());
            }
        }
    }

    public static org.virgo.volley.Cache.Entry parseCacheEntry(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long finalExpire = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;

        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null)
            serverDate = parseHttpDate(headerValue);

        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            String[] tokens = headerValue.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }

        headerValue = headers.get("Expires");
        if (headerValue != null)
            serverExpires = parseHttpDate(headerValue);

        headerValue = headers.get("Last-Modified");
        if (headerValue != null)
            lastModified = parseHttpDate(headerValue);

        serverEtag = headers.get("ETag");

        // Cache-Control takes precedence over an Expires header, even if both exist and Expires
        // is more restrictive.
        if (hasCacheControl) {
            softExpire = now + maxAge * 1000;
            finalExpire = mustRevalidate
                    ? softExpire
                    : softExpire + staleWhileRevalidate * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            softExpire = now + (serverExpires - serverDate);
            finalExpire = softExpire;
        }

        org.virgo.volley.Cache.Entry entry = new org.virgo.volley.Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;

        return entry;
    }
    private static long parseHttpDate(String dateStr) {
        try {
            return DateUtils.parseDate(dateStr).getTime();
        } catch (DateParseException e) {
            return 0;
        }
    }
    public static String getResponseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }

        return "ISO-8859-1";
    }
    public static RequestQueue newRequestQueue(Context context, org.virgo.volley.toolbox.HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), "org/virgo/volley");

        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            new StringBuilder().append(packageName).append("/").append(info.versionCode);

        } catch (PackageManager.NameNotFoundException e) {

        }

        org.virgo.volley.toolbox.BasicNetwork network = new org.virgo.volley.toolbox.BasicNetwork(stack);

        RequestQueue queue = new RequestQueue(new org.virgo.volley.toolbox.DiskBasedCache(cacheDir, (byte) 0), network, (byte) 0);
        queue.start();

        return queue;
    }

    public static void logDebug(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
