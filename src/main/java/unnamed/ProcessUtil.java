package unnamed;

import android.content.Context;

/**
 * Process names of this app.
 */
public class ProcessUtil {

    /**
     * The name of the process the package runs in by default (the package name unless the
     * manifest sets another).
     */
    public static String getMainProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }
}
