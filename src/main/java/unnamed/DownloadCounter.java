/*
 * Keeps one shared count of unfinished downloads and pushes it to registered listeners. The count
 * comes from DownloadHelper.countActiveTasks, both when a listener registers and each time the
 * engine reports a change through coreListener. coreListener is attached to DownloadCore only
 * while at least one listener is registered. lastCount suppresses reports that would repeat the
 * value last given.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports the number of unfinished (queued or running) downloads to its listeners whenever it
 * changes, and once on register.
 */
public class DownloadCounter {

    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }

    private static DownloadCounter instance;
    private final List<OnCountChangeListener> listeners = new CopyOnWriteArrayList<OnCountChangeListener>();
    /**
     * -1 marks that no count has been recorded yet.
     */
    private int lastCount = -1;

    private final DownloadCore.DownloadListener coreListener = new DownloadCore.DownloadListener() {
        @Override
        public void onTasksChanged(List<DownloadTask> tasks) {
            int count = DownloadHelper.countActiveTasks();
            // The compare and store happen under the lock, so two engine callbacks bringing the
            // same new count report it once; listeners are called outside the lock.
            synchronized (DownloadCounter.this) {
                if (count == lastCount) {
                    return;
                }
                lastCount = count;
            }
            for (OnCountChangeListener listener : listeners) {
                listener.onCountChanged(count);
            }
        }
    };

    public static synchronized DownloadCounter getInstance() {
        if (instance == null) {
            instance = new DownloadCounter();
        }
        return instance;
    }

    public void register(Context context, OnCountChangeListener listener) {
        // The first listener attaches coreListener; unregister detaches it when the last one
        // leaves.
        if (listeners.isEmpty()) {
            DownloadCore.addListener(coreListener);
        }
        listeners.add(listener);
        int count = DownloadHelper.countActiveTasks();
        synchronized (this) {
            // Storing the count just reported means the next engine change notifies only if the
            // count differs from it.
            lastCount = count;
        }
        listener.onCountChanged(count);
    }

    public void unregister(OnCountChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            DownloadCore.removeListener(coreListener);
        }
    }
}
