// Stand-in for the ad network's device registration (not served): init only writes the keys to
// the log, under the tag "DeviceInfoInitializer".
package com.taltevel.ads;

import android.util.Log;

public class DeviceInfoInitializer {

    public static void init(String appKey, String agentKey, String pushKey) {
        Log.d("DeviceInfoInitializer", "init " + appKey + "/" + agentKey + "/" + pushKey);
    }
}
