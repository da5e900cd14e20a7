package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * TaskScheduler on the main thread. initMainHandler must run before the first post.
 */
public class MainThreadExecutor implements TaskScheduler {
    private Handler mainHandler;

    public void initMainHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }
}
