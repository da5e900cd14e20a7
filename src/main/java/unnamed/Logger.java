package unnamed;

import android.util.Log;

/**
 * Log output of the download engine.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(Throwable e) {
        Log.w("qrs.Logger", e);
    }
}
