/*
 * Keeps tasks in two display sections for a flat list: a downloading section for DOWNING, PAUSE,
 * PREPARE, WAITING and FAILED tasks, and a downloaded section for any other state. tasksByKey maps
 * each unique id to its task and decides membership, while the two lists fix the order. Every
 * public method except toString and create is synchronized on the adapter. Flat positions run
 * downloading header, its tasks, downloaded header, its tasks, and a section's header appears only
 * when that section has tasks.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadSectionAdapter {

    public final String downloadingLabel = "downloading";
    public final String downloadedLabel = "downloaded";
    private HashMap<String, DownloadTask> tasksByKey = new HashMap<String, DownloadTask>();
    private HashMap<String, DownloadTask> downloadedByKey = new HashMap<String, DownloadTask>();
    private ArrayList<DownloadTask> downloadingList = new ArrayList<DownloadTask>();
    private ArrayList<DownloadTask> downloadedList = new ArrayList<DownloadTask>();

    private DownloadSectionAdapter(Context context, List<DownloadTask> taskList) {
        if (taskList != null) {
            for (DownloadTask task : taskList) {
                addTask(task);
            }
        }
    }

    /**
     * Tasks plus one header per non-empty section: two downloading and three downloaded give 5 + 2
     * = 7.
     */
    public synchronized int getItemCount() {
        int total = tasksByKey.size();
        if (downloadingList.size() != 0) {
            total += 1;
        }
        if (downloadedList.size() != 0) {
            total += 1;
        }
        return total;
    }

    @Override
    public String toString() {
        return downloadingList.size() + ":" + downloadedList.size();
    }

    public synchronized int getDownloadingCount() {
        return downloadingList.size();
    }

    public synchronized int getDownloadedCount() {
        return downloadedList.size();
    }

    public synchronized DownloadTask[] getDownloadedTasks() {
        DownloadTask[] tasks = new DownloadTask[downloadedList.size()];
        return downloadedList.toArray(tasks);
    }

    public synchronized DownloadTask[] getDownloadingTasks() {
        DownloadTask[] tasks = new DownloadTask[downloadingList.size()];
        return downloadingList.toArray(tasks);
    }

    /**
     * Example with two downloading and three downloaded tasks: position 0 is the downloading
     * label, 1 and 2 are its tasks, 3 is the downloaded label, and 4 to 6 map to downloaded
     * indices 0 to 2 (4 - 2 - 2 = 0). Positions past the last item return null.
     */
    public synchronized Object getItem(int position) {
        if (downloadingList.size() > 0 && position <= downloadingList.size()) {
            int index = position;
            if (index == 0) {
                return downloadingLabel;
            } else {
                index -= 1;
                return downloadingList.get(index);
            }
        } else if (downloadingList.size() == 0 && downloadedList.size() > 0 && position <= downloadedList.size()) {
            int index = position;
            if (index == 0) {
                return downloadedLabel;
            } else {
                index -= 1;
                return downloadedList.get(index);
            }
        } else if (downloadingList.size() > 0 && downloadedList.size() > 0 && position <= downloadingList.size() + downloadedList.size() + 1) {
            int index = position;
            if (index == downloadingList.size() + 1) {
                return downloadedLabel;
            } else {
                index = index - downloadingList.size() - 2;
                return downloadedList.get(index);
            }
        }
        return null;
    }

    public synchronized DownloadTask getTask(String id) {
        return tasksByKey.get(id);
    }

    public static DownloadSectionAdapter create(Context context, List<DownloadTask> taskList) {
        return new DownloadSectionAdapter(context, taskList);
    }

    public synchronized DownloadTask removeTask(String id) {
        // An unknown id returns null and leaves both lists unchanged.
        DownloadTask task = tasksByKey.remove(id);
        downloadedList.remove(task);
        downloadingList.remove(task);
        return task;
    }

    public synchronized boolean containsTask(String id) {
        return tasksByKey.containsKey(id);
    }

    public synchronized boolean isDownloaded(DownloadTask task) {
        return downloadedList.contains(task);
    }

    /**
     * Acts only when the id is known and the incoming state differs from the stored task's. The
     * stored object is then moved to the head of the section the incoming state selects, and
     * syncWith is called on the incoming task with the stored one. Equal states leave both the
     * order and the tasks untouched.
     */
    public synchronized void refreshTask(DownloadTask task) {
        DownloadTask t = tasksByKey.get(task.getUniqueId());
        if (t != null) {
            if (t.getState() != task.getState()) {
                switch (task.getState()) {
                    case STATE_DOWNING:
                    case STATE_PAUSE:
                    case STATE_PREPARE:
                    case STATE_WAITING:
                    case STATE_FAILED:
                        downloadedList.remove(t);
                        downloadingList.remove(t);
                        downloadingList.add(0, t);
                        break;
                    default:
                        downloadedList.remove(t);
                        downloadingList.remove(t);
                        downloadedList.add(0, t);
                        break;
                }
                task.syncWith(t);
            }
        }
    }

    /**
     * Replaces any task with the same unique id, taking the old object out of both lists first.
     * Downloading tasks are appended and downloaded ones are put at the head, so tasks from the
     * constructor's list appear in reverse input order within the downloaded section.
     */
    public synchronized void addTask(DownloadTask task) {
        DownloadTask t = tasksByKey.get(task.getUniqueId());
        if (t != null) {
            downloadingList.remove(t);
            downloadedList.remove(t);
        }
        tasksByKey.put(task.getUniqueId(), task);
        switch (task.getState()) {
            case STATE_DOWNING:
            case STATE_PAUSE:
            case STATE_PREPARE:
            case STATE_WAITING:
            case STATE_FAILED:
                downloadingList.add(task);
                break;
            default:
                downloadedList.add(0, task);
                break;
        }
    }
}
