/*
 * Schedules download tasks in two independent lanes: a normal lane that runs up to maxActive tasks
 * at once (4 unless changed) and a wifi lane limited to one. Each lane keeps a FIFO of waiting
 * tasks, a list of active ones and a map from key to task that covers both, and every access to a
 * lane's three collections is synchronized on that lane's map. Tasks enter as STATE_WAITING
 * through offer, addBlockingTasks or addWaitingTask. pollNext moves the head into the active list
 * as STATE_PREPARE when a slot is free, and updateState with FINISH, FAILED, PAUSE or INIT drops a
 * known task from its lane.
 */
package unnamed;

import com.calnodor.download.DownloadState;
import com.calnodor.download.DownloadType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

class DownloadQueue {
    /**
     * Volatile because setMaxRunning writes it without the lane lock; a lowered value only blocks
     * later polls, and tasks already active above it stay in the active list.
     */
    private volatile int maxActive = 4;
    private LinkedList<DownloadTask> normalQueue = new LinkedList<DownloadTask>();
    private ArrayList<DownloadTask> normalActive = new ArrayList<DownloadTask>(maxActive);
    private HashMap<String, DownloadTask> normalByKey = new HashMap<String, DownloadTask>();

    private final int wifiLimit = 1;
    private LinkedList<DownloadTask> wifiQueue = new LinkedList<DownloadTask>();
    private ArrayList<DownloadTask> wifiActive = new ArrayList<DownloadTask>(maxActive);
    private HashMap<String, DownloadTask> wifiByKey = new HashMap<String, DownloadTask>();
    private boolean paused = false;

    public DownloadQueue() {
    }

    public void setMaxRunning(int maxActive) {
        this.maxActive = maxActive;
    }

    /**
     * normalByKey holds waiting as well as active normal tasks, so this finds a normal task in
     * either phase; getWaitingTask likewise also covers active wifi tasks.
     */
    public DownloadTask getRunningTask(String id) {
        synchronized (normalByKey) {
            return normalByKey.get(id);
        }
    }

    public DownloadTask getWaitingTask(String id) {
        synchronized (wifiByKey) {
            return wifiByKey.get(id);
        }
    }

    /**
     * A task whose unique id is already mapped is not queued again, yet it is still marked
     * STATE_WAITING on the normal lane and the call returns true; startFirst puts a new task ahead
     * of all waiting ones.
     */
    public boolean offer(DownloadTask task, boolean startFirst) {
        synchronized (normalByKey) {
            // A task that is already known also counts as success
            boolean succ = true;
            if (!normalByKey.containsKey(task.getUniqueId())) {
                boolean queued = false;
                try {
                    if (startFirst) {
                        normalQueue.addFirst(task);
                    } else {
                        normalQueue.addLast(task);
                    }
                    queued = true;

                    normalByKey.put(task.getUniqueId(), task);
                } catch (Exception e) {
                    Logger.log(e);
                    // Only a failure to queue the task makes the call fail
                    succ = queued;
                }
            }
            if (succ) {
                task.setState(DownloadState.STATE_WAITING);
                task.setDownloadType(DownloadType.nomal);
            }
            return succ;
        }
    }

    /**
     * Iterating reuseActive backwards while inserting at index 0 puts those tasks at the head in
     * their original order: for [A, B] and a waiting queue [C], the result is [A, B, C]. Tasks in
     * wifi are then appended at the tail. Tasks already mapped are skipped entirely, and a failed
     * insert is swallowed, but the task is still marked waiting on the wifi lane.
     */
    public void addBlockingTasks(List<DownloadTask> reuseActive, List<DownloadTask> wifi) {
        synchronized (wifiByKey) {

            int size = reuseActive.size();
            for (int i = size - 1; i >= 0; i--) {
                if (!wifiByKey.containsKey(reuseActive.get(i).getUniqueId())) {
                    try {
                        wifiQueue.add(0, reuseActive.get(i));
                        wifiByKey.put(reuseActive.get(i).getUniqueId(), reuseActive.get(i));
                    } catch (Exception ignored) {
                    }
                    reuseActive.get(i).setState(DownloadState.STATE_WAITING);
                    reuseActive.get(i).setDownloadType(DownloadType.wifi);
                }
            }

            for (DownloadTask task : wifi) {
                if (!wifiByKey.containsKey(task.getUniqueId())) {
                    try {
                        wifiQueue.add(task);
                        wifiByKey.put(task.getUniqueId(), task);
                    } catch (Exception ignored) {
                    }
                    task.setState(DownloadState.STATE_WAITING);
                    task.setDownloadType(DownloadType.wifi);
                }
            }
        }
    }

    /**
     * Same rules as addBlockingTasks, for one task placed at the head.
     */
    public void addWaitingTask(DownloadTask task) {
        synchronized (wifiByKey) {
            if (!wifiByKey.containsKey(task.getUniqueId())) {
                try {
                    wifiQueue.addFirst(task);
                    wifiByKey.put(task.getUniqueId(), task);
                } catch (Exception ignored) {
                }
                task.setState(DownloadState.STATE_WAITING);
                task.setDownloadType(DownloadType.wifi);
            }
        }
    }

    /**
     * Returns null when the chosen lane has no waiting task or no free slot; otherwise the lane's
     * download type is stamped on the returned task.
     */
    public DownloadTask pollNext(DownloadType type) {
        DownloadTask res;
        switch (type) {
            case nomal:
                res = pollNormal();
                if (res != null) {
                    res.setDownloadType(DownloadType.nomal);
                    return res;
                }
                break;
            case wifi:
                res = pollWifi();
                if (res != null) {
                    res.setDownloadType(DownloadType.wifi);
                    return res;
                }
        }

        return null;
    }

    private DownloadTask pollWifi() {
        synchronized (wifiByKey) {
            DownloadTask task = null;
            // With wifiLimit 1, a second poll while one wifi task is active returns null even if
            // tasks are waiting.
            if (wifiQueue.size() > 0 && wifiActive.size() < wifiLimit) {
                task = wifiQueue.poll();
                wifiActive.add(task);
                task.setState(DownloadState.STATE_PREPARE);
            }
            return task;
        }
    }

    private DownloadTask pollNormal() {
        synchronized (normalByKey) {
            DownloadTask task = null;
            // Example: with maxActive 4 and four active tasks this returns null; a polled task
            // stays in normalByKey.
            if (normalQueue.size() > 0 && normalActive.size() < maxActive) {
                task = normalQueue.poll();
                normalActive.add(task);
                task.setState(DownloadState.STATE_PREPARE);
            }
            return task;
        }
    }


    public DownloadTask[] getNormalTasks() {
        synchronized (normalByKey) {
            Collection<DownloadTask> list = normalByKey.values();
            return list.toArray(new DownloadTask[list.size()]);
        }
    }

    public int getNormalCount() {
        synchronized (normalByKey) {
            return normalByKey.size();
        }
    }

    /**
     * Counts only waiting wifi tasks, whereas getNormalCount counts the map and so includes active
     * ones.
     */
    public int getWifiCount() {
        synchronized (wifiByKey) {
            return wifiQueue.size();
        }
    }

    /**
     * Routes by the task's own download type and looks it up by getTaskId.
     */
    public DownloadTask updateTask(DownloadTask t) { return updateState(t.getDownloadType(), t.getTaskId(), t.getState(), t.getChildState()); }

    public DownloadTask updateState(DownloadType type, String id, DownloadState state, int childState) {
        switch (type) {
            case nomal:
                return updateNormalTask(id, state, childState);
            case wifi:
                return updateWifiTask(id, state, childState);
            default:
                return null;
        }
    }

    public DownloadTask updateNormalTask(String id, DownloadState state, int childState) {
        synchronized (normalByKey) {
            DownloadTask task = normalByKey.get(id);
            if (task == null) {
                return null;
            }
            // Only these four states release the task, removing it from the map and from whichever
            // list holds it; any other state updates it in place and keeps its slot.
            switch (state) {
                case STATE_FINISH:
                case STATE_FAILED:
                case STATE_PAUSE:
                case STATE_INIT:
                    normalByKey.remove(id);
                    normalActive.remove(task);
                    normalQueue.remove(task);
                    break;
            }
            // The state change is applied after removal too, so the returned task carries the new
            // state; an unknown id returns null with nothing changed.
            task.changeState(state, childState);
            return task;
        }
    }

    public DownloadTask updateWifiTask(String id, DownloadState state, int childState) {
        synchronized (wifiByKey) {
            DownloadTask task = wifiByKey.get(id);
            if (task == null) {
                return null;
            }
            switch (state) {
                case STATE_FINISH:
                case STATE_FAILED:
                case STATE_PAUSE:
                case STATE_INIT:
                    wifiByKey.remove(id);
                    wifiActive.remove(task);
                    wifiQueue.remove(task);
                    break;
            }
            task.changeState(state, childState);
            return task;
        }
    }


    public boolean canStart() {
        synchronized (normalByKey) {
            return normalActive.size() < maxActive;
        }
    }

    public int getIdleCount() {
        synchronized (normalByKey) {
            // Example: maxActive 4, three active and five waiting gives min(1, 5) = 1; with
            // nothing waiting it gives 0.
            return Math.min(maxActive - normalActive.size(), normalQueue.size());
        }
    }

    public boolean isInQueue(String id) {
        synchronized (normalByKey) {
            return normalByKey.containsKey(id);
        }
    }

    boolean hasTask(String id) {
        synchronized (wifiByKey) {
            return wifiByKey.containsKey(id);
        }
    }

    public void setBlocking(boolean pause) {
        this.paused = pause;
    }

    /**
     * Drops every wifi task without changing its state.
     */
    public void clearWifiTasks() {
        synchronized (wifiByKey) {
            wifiByKey.clear();
            wifiQueue.clear();
            wifiActive.clear();
        }
    }

    public void resumeBlocking() { returnWifiTask(null); }

    /**
     * Active wifi tasks go back to the head of the waiting queue and keep their map entries, so
     * the next pollNext(wifi) takes them first. When current is given, it is then removed from
     * both queue and map, and the paused flag is cleared. resumeBlocking does the same with no
     * task removed.
     */
    public void returnWifiTask(DownloadTask current) {
        synchronized (wifiByKey) {
            wifiQueue.addAll(0, wifiActive);
            wifiActive.clear();
            if (current != null) {
                if (wifiQueue.remove(current)) {
                }
                wifiByKey.remove(current.getUniqueId());
            }
            setBlocking(false);
        }
    }
}
