/*
 * Query callback: a per-task boolean filter plus a handler for loaded lists.
 */
package unnamed;

import java.util.List;

public interface DownloadQueryCallback {
    void onTasksLoaded(List<DownloadTask> taskList);

    boolean filterTask(DownloadTask t);
}
