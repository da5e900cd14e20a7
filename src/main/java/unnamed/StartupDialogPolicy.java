package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides whether the first-launch dialog is due: it is until the dialog has been shown once.
 */
public class StartupDialogPolicy {
    private static final String PREFS = "startup_dialog";
    private static final String KEY_SHOWN = "shown";

    public static boolean shouldShow(Context context) {
        return !prefs(context).getBoolean(KEY_SHOWN, false);
    }

    public static void markShown(Context context) {
        prefs(context).edit().putBoolean(KEY_SHOWN, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
