/*
 * Holds the private-mode SharedPreferences of the given name, opened once at construction.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences file.
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
