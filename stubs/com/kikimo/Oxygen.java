// Stand-in for the Oxygen SDK (not served): init only writes to the log.
package com.kikimo;

import android.content.Context;
import android.util.Log;

public class Oxygen {
    public static void init(Context context, String appKey) {
        Log.d("Oxygen", "init " + appKey);
    }
}
