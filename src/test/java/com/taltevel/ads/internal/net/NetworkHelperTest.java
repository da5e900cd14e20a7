/*
 * Exercises NetworkHelper's static helpers and one instance: the request JSON built from app and
 * device, a config JSON round trip, deflate and inflate, JSON copying, the default policy, cache
 * entries parsed from HTTP headers, the response charset, the upgrade check against a local
 * UpdateServer, active reporting throttled by a stored timestamp, and an SSL socket factory built
 * from a Base64 certificate. Reported events are observed as ShadowLog entries under TrackClient's
 * tag.
 */
package com.taltevel.ads.internal.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.taltevel.ads.internal.config.ApiConfig;
import com.taltevel.ads.internal.track.TrackClient;
import com.taltevel.ads.internal.util.PreferenceHelper;
import com.taltevel.qao.hotfix.upgrade.UpdateServer;
import com.taltevel.qao.hotfix.upgrade.UpgradeInfo;
import com.taltevel.qao.info.QaoClientInfo;
import com.taltevel.qao.info.QaoDeviceInfo;

import org.bi.track.ConnectionReceiver;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.virgo.volley.Cache;
import org.virgo.volley.NetworkResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    /**
     * Given to the constructor as the Base64 certificate, next to the asset name "missing.crt";
     * with it, getSslSocketFactory returns a factory.
     */
    private static final String CERT = "MIIBbzCCARWgAwIBAgIUO8syj/uOyhqKE5tB973VvVG1y3IwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAgFw0yNjEyMTYxNjExMjBaGA8yMTI2MTEyMjE2MTEyMFowDDEKMAgGA1UEAwwBdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFPV1keD9yGqotmfcM0H3kpE6MO5AlcqWynQ3Jr4U4LKQMrNNt/oFyd4iulTgupnc/3yEiHkil3IyOLzYOwozcKjUzBRMB0GA1UdDgQWBBQmaImSIWMEqmm7Nu/2sDq0CJXafjAfBgNVHSMEGDAWgBQmaImSIWMEqmm7Nu/2sDq0CJXafjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQDry4vER/1a8PC/97nkUbv829MsaBLYQbfXKM0CGhWDdQIgH9uxNN1mhxIuRVz31oSYTkOsVps92XFPaV0YOcZD7Rg=";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildRequestJsonHoldsThisAppAndDevice() throws Exception {
        JSONObject json = new JSONObject(NetworkHelper.buildRequestJson(context, "KEY"));
        JSONObject client = json.getJSONObject("clientInfo");
        // Package name and version fields come from the test application.
        assertEquals("com.calnodor", client.getString("packageName"));
        assertEquals("KEY", client.getString("apiKey"));
        assertEquals(1, client.getInt("appVersionCode"));
        assertEquals("1.0", client.getString("appVersionName"));
        assertEquals("40000.10.4", client.getString("sdkVersion"));
        JSONObject device = json.getJSONObject("deviceInfo");
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, device.getInt("sdkInt"));
        // The device block takes the screen width from the current display metrics.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, device.getInt("screenWidth"));
    }

    @Test
    public void configJsonRoundTrip() {
        ApiConfig config = new ApiConfig();
        config.setStatus(1);
        config.setTtl(3600);
        config.setExpireTime(1800000000000L);
        List<ApiConfig.ApiItem> items = new ArrayList<>();
        for (String name : new String[]{"ev", "go"}) {
            ApiConfig.ApiItem item = new ApiConfig.ApiItem();
            item.setName(name);
            item.setUrl("http://127.0.0.1/" + name);
            items.add(item);
        }
        config.setApiList(items);

        // Serializing and parsing back keeps status, ttl, expire time and the order of the API
        // list.
        ApiConfig back = NetworkHelper.parseConfigJson(NetworkHelper.toJsonString(config));
        assertEquals(1, back.getStatus());
        assertEquals(3600, back.getTtl());
        assertEquals(1800000000000L, back.getExpireTime());
        assertEquals(2, back.getApiList().size());
        assertEquals("go", back.getApiList().get(1).getName());
        assertEquals("http://127.0.0.1/go", back.getApiList().get(1).getUrl());
        // A null config serializes to an empty string, not "null".
        assertEquals("", NetworkHelper.toJsonString(null));
    }

    @Test
    public void deflateInflateAndCompressAndEncode() throws Exception {
        byte[] data = "hello hello hello hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, NetworkHelper.inflate(NetworkHelper.deflate(data)));
        // compressAndEncode Base64-encodes first and then deflates, so inflating gives Base64 text
        // that decodes back to the input.
        byte[] encoded = NetworkHelper.inflate(NetworkHelper.compressAndEncode(data));
        assertArrayEquals(data, Base64.decode(encoded, Base64.DEFAULT));
        // Empty input to deflate and null input to inflate both give null.
        assertNull(NetworkHelper.deflate(new byte[0]));
        assertNull(NetworkHelper.inflate(null));
    }

    @Test
    public void copyPolicyAndFieldHelpers() throws Exception {
        JSONObject original = new JSONObject("{\"a\":1,\"b\":{\"c\":\"d\"}}");
        // The copy is deep enough that changing its "a" leaves the original at 1.
        JSONObject copy = NetworkHelper.copyJsonObject(original);
        assertNotSame(original, copy);
        assertEquals(original.toString(), copy.toString());
        copy.put("a", 2);
        assertEquals(1, original.getInt("a"));
        assertNull(NetworkHelper.copyJsonObject(null));

        Map<String, String> policy = NetworkHelper.getDefaultPolicy();
        // The default policy has four entries: "rp" is empty and "evc" ends with the events
        // control path.
        assertEquals(4, policy.size());
        assertEquals("", policy.get("rp"));
        assertTrue(policy.get("evc").endsWith("/sdk/events_control"));

        NetworkHelper helper = new NetworkHelper(context, "missing.crt", CERT);
        // getFieldValue reads a private field by reflection; the constructor has filled
        // trustStore.
        assertNotNull(NetworkHelper.getFieldValue(helper, NetworkHelper.class, "trustStore"));
    }

    @Test
    public void parseCacheEntryFromHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Date and Last-Modified are one day apart, so lastModified equals serverDate minus
        // 86400000.
        headers.put("Date", "Tue, 15 Dec 2026 10:00:00 GMT");
        headers.put("Last-Modified", "Mon, 14 Dec 2026 10:00:00 GMT");
        headers.put("ETag", "\"v1\"");
        // max-age=60 makes softTtl now plus 60000 ms, and stale-while-revalidate=30 makes ttl
        // softTtl plus 30000.
        headers.put("Cache-Control", "public, max-age=60, stale-while-revalidate=30");
        NetworkResponse response = new NetworkResponse();
        response.data = new byte[]{1};
        response.headers = headers;
        // softTtl is measured from the local clock, not the Date header, so it is bounded by the
        // times taken around the call.
        long before = System.currentTimeMillis();
        Cache.Entry entry = NetworkHelper.parseCacheEntry(response);
        long after = System.currentTimeMillis();
        assertTrue(entry.softTtl >= before + 60000 && entry.softTtl <= after + 60000);
        assertEquals(entry.softTtl + 30000, entry.ttl);
        assertEquals(1797328800000L, entry.serverDate);
        assertEquals(1797328800000L - 86400000L, entry.lastModified);
        assertEquals("\"v1\"", entry.etag);
        assertArrayEquals(new byte[]{1}, entry.data);

        // must-revalidate removes the stale window, so ttl equals softTtl; null data is accepted.
        headers.put("Cache-Control", "max-age=60, stale-while-revalidate=30, must-revalidate");
        response.data = null;
        entry = NetworkHelper.parseCacheEntry(response);
        assertEquals(entry.softTtl, entry.ttl);

        headers.remove("Cache-Control");
        // Without Cache-Control, Expires minus Date (one hour, 3600000 ms) is added to now, and
        // ttl equals softTtl.
        headers.put("Expires", "Tue, 15 Dec 2026 11:00:00 GMT");
        before = System.currentTimeMillis();
        entry = NetworkHelper.parseCacheEntry(response);
        assertTrue(entry.softTtl >= before + 3600000 && entry.ttl == entry.softTtl);

        // no-store means nothing is cached, so the result is null.
        headers.put("Cache-Control", "no-store");
        assertNull(NetworkHelper.parseCacheEntry(response));
    }

    @Test
    public void responseCharsetFromContentType() {
        Map<String, String> headers = new HashMap<>();
        // With no Content-Type the charset defaults to ISO-8859-1.
        assertEquals("ISO-8859-1", NetworkHelper.getResponseCharset(headers));
        headers.put("Content-Type", "text/html; charset=UTF-8");
        assertEquals("UTF-8", NetworkHelper.getResponseCharset(headers));
    }

    @Test
    public void checkUpgradeAsksTheUpdateServer() throws Exception {
        // getLocalServerInfo reads this JSON from the shared preferences under
        // "local_server_info".
        context.getSharedPreferences(PreferenceHelper.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("local_server_info", "{\"versionCode\":5,\"versionName\":\"1.5\"}").commit();
        assertEquals(5, NetworkHelper.getLocalServerInfo(context).versionCode);

        // Starts a local update server that answers with version 7 and name "2.0"; checkUpgrade
        // takes its URL from the "channel.url.ud" property.
        UpdateServer server = UpdateServer.start(7, "2.0");
        System.setProperty("channel.url.ud", server.getUrl());
        try {
            QaoClientInfo clientInfo = new QaoClientInfo();
            QaoDeviceInfo deviceInfo = new QaoDeviceInfo();
            UpgradeInfo info = NetworkHelper.checkUpgrade(context, clientInfo, deviceInfo);
            assertEquals(7, info.versionCode);
            assertEquals("2.0", info.getVersionName());

            // The sent body carries the package name, the stored versionCode 5, and the client and
            // device info objects.
            JSONObject sent = new JSONObject(server.getLastRequest());
            assertEquals("com.calnodor", sent.getString("pkgName"));
            assertEquals(5, sent.getInt("versionCode"));
            assertTrue(sent.has("clientInfo") && sent.has("deviceInfo"));
        } finally {
            server.stop();
        }
        // no server: three tries, then null
        assertNull(NetworkHelper.checkUpgrade(context, null, null));
        // Cleared so later tests do not reach a stopped server.
        System.clearProperty("channel.url.ud");
    }

    @Test
    public void activeIsReportedOncePer12HoursAndTheReceiverScheduled() {
        // An inactive call reports nothing.
        NetworkHelper.onAppActive(false, context);
        assertEquals(0, activeEvents());

        // The first active call reports once; a due check right after adds nothing, since 12 hours
        // have not passed.
        NetworkHelper.onAppActive(true, context);
        assertEquals(1, activeEvents());
        NetworkHelper.reportActiveIfDue(context);
        assertEquals(1, activeEvents());

        // Becoming active also schedules an alarm whose intent targets ConnectionReceiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ConnectionReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Moving the stored time 13 hours back makes the next due check report again.
        PreferenceHelper.getInstance(context).putLong("oem_last_active_time",
                System.currentTimeMillis() - 13 * 3600 * 1000L);
        NetworkHelper.reportActiveIfDue(context);
        assertEquals(2, activeEvents());

        // Due again after 5 minutes active: the report carries that time and the extra parameters.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // A stored time of 0 makes the report due at once, after the main looper has advanced 5
        // minutes (300000 ms).
        PreferenceHelper.getInstance(context).putLong("oem_last_active_time", 0);
        Map<String, String> extra = new HashMap<>();
        extra.put("from", "test");
        NetworkHelper.onAppActiveWithParams(true, context, extra);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TrackClient.TAG);
        String last = logs.get(logs.size() - 1).msg;
        assertTrue(last, last.contains("from=test") && last.contains("runningTime=300000"));
    }

    /**
     * Counts only active reports for the test package among the tag's log lines.
     */
    private static int activeEvents() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TrackClient.TAG)) {
            if (item.msg.startsWith("active ") && item.msg.contains("packageName=com.calnodor")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void sslSocketFactoryFromBase64Certificate() throws Exception {
        assertNotNull(new NetworkHelper(context, "missing.crt", CERT).getSslSocketFactory());
        try {
            // This Base64 value yields no usable key store, so getSslSocketFactory throws.
            new NetworkHelper(context, "missing.crt", "bm90IGEgY2VydA==").getSslSocketFactory();
            fail();
        } catch (RuntimeException expected) {
            // The exception message must be exactly "No KeyStore".
            assertEquals("No KeyStore", expected.getMessage());
        }
    }
}
