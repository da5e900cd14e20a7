/*
 * Writes messages to android.util.Log under the single tag "AppLog" at info, warn and error level.
 */
package unnamed;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class AppLog {
    private static final String TAG = "AppLog";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void exception(Throwable e) {
        // String.valueOf gives the throwable's text, or "null" for null. The throwable itself is
        // passed as well, so its stack trace is logged.
        Log.e(TAG, String.valueOf(e), e);
    }
}
