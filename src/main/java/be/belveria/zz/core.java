/*
 * Process-wide singleton whose synchronized init and isRunning calls log under TAG and forward to
 * the PacemakerService singleton.
 */
package be.belveria.zz;

import android.content.Context;
import android.util.Log;

import unnamed.PacemakerService;

public class core {

    private static final String TAG = "Shell_A";

    private static core sInstance = null;

    private core() {
    }

    /**
     * Creates the instance lazily on the first call; holding the class lock keeps concurrent first
     * callers from building two instances.
     */
    public static synchronized core getInstance() {
        if (sInstance == null) {
            sInstance = new core();
        }
        return sInstance;
    }

    /**
     * Passes the context and process name through unchanged and returns nothing.
     */
    public synchronized void init(Context context, String processName) {
        Log.d(TAG, "start Init");
        PacemakerService.getInstance().init(context, processName);
    }

    public synchronized boolean isRunning() {
        Log.d(TAG, "isRunning");
        return PacemakerService.getInstance().isRunning();
    }

}
