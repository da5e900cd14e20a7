// Stand-in for the AppLovin SDK entry point (the real SDK can't serve these names): it loads
// nothing remote; the ad service hands out a local placeholder ad on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdSdk {
    private static final String TAG = "AppLovin";
    private static AdSdk instance;

    private final AdService adService = new AdService();

    public static void initialize(Context context) {
        getInstance(context);
        Log.d(TAG, "initialize");
    }

    public static synchronized AdSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    public AdService getAdService() {
        return adService;
    }

    public static class AdService {

        /** Delivers a placeholder ad of the asked type to the listener on the main thread. */
        public void loadNextAd(final AdType type, final AdLoadListener listener) {
            Log.d(TAG, "loadNextAd " + type);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdReceived(new Ad());
                }
            });
        }
    }
}
