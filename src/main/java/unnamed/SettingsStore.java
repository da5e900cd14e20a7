package unnamed;

import android.content.Context;

/**
 * Int settings kept in SharedPreferences. Entry (used by the settings screen) and Prefs (used by
 * the download engine) name the same stored values: TASK_NUM is MAX_DOWNLOAD_COUNT and
 * WIFI_STATE (0 off, 2 Wi-Fi only) is NETWORK_MODE.
 */
public class SettingsStore {

    public enum Entry {
        TASK_NUM("task_num", 3),
        WIFI_STATE("wifi_state", 0);

        public final String key;
        public final int defaultValue;

        Entry(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    public enum Prefs {
        MAX_DOWNLOAD_COUNT(Entry.TASK_NUM.key, Entry.TASK_NUM.defaultValue),
        NETWORK_MODE(Entry.WIFI_STATE.key, Entry.WIFI_STATE.defaultValue),
        /**
         * Tasks larger than this many times 5 MiB wait for Wi-Fi on a mobile network.
         */
        MOBILE_SIZE_LIMIT("mobile_size_limit", 20);

        public final String key;
        public final Integer defaultValue;

        Prefs(String key, Integer defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    public static int getInt(Context context, String prefName, String key, int defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
