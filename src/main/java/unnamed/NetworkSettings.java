package unnamed;

import com.calnodor.mytube.activity.MyTubeApplication;

/**
 * The Wi-Fi-only download setting. It is the stored WIFI_STATE under "SETTING_PRE" (2 = Wi-Fi
 * only, 0 = any network), the value the download engine reads, so it holds after a restart.
 */
public class NetworkSettings {
    public static final int WIFI_ONLY = 2;
    public static final int ANY_NETWORK = 0;

    private static NetworkSettings instance;

    public static synchronized NetworkSettings getInstance() {
        if (instance == null) {
            instance = new NetworkSettings();
        }
        return instance;
    }

    public boolean isWifiOnly() {
        return SettingsStore.getInt(MyTubeApplication.getInstance(), "SETTING_PRE",
                SettingsStore.Entry.WIFI_STATE.key, SettingsStore.Entry.WIFI_STATE.defaultValue) == WIFI_ONLY;
    }

    public void setWifiOnly(boolean wifiOnly) {
        SettingsStore.putInt(MyTubeApplication.getInstance(), "SETTING_PRE",
                SettingsStore.Entry.WIFI_STATE.key, wifiOnly ? WIFI_ONLY : ANY_NETWORK);
    }
}
