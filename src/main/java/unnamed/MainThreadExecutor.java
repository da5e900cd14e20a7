package unnamed;

/**
 * TaskScheduler for the main thread; ServiceProvider calls initMainHandler before handing it out.
 */
public class MainThreadExecutor implements TaskScheduler {

    public void initMainHandler() {
    }
}
