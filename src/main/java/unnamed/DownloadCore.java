package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.calnodor.R;
import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;
import com.calnodor.download.DownloadType;
import com.calnodor.mytube.activity.DownloadManagerActivity;
import com.calnodor.reciver.ConnectChangeReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine: one DownloadQueue (the task manager and prepare queue), a DownloadHandler on
 * the main looper that runs every state change, and worker threads that download. It keeps the
 * known tasks (loaded from the database when it is created, then updated by each notify).
 */
public class DownloadCore {

    /**
     * Told of changed tasks (copies). Called on the handler's notify thread.
     */
    public interface DownloadListener {
        void onTasksChanged(List<DownloadTask> tasks);
    }

    private static DownloadCore instance;
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    final Context context;
    final DownloadQueue prepareQueue = new DownloadQueue();
    final DownloadHandler handler;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, DownloadTask> loadedTasks = new LinkedHashMap<String, DownloadTask>();
    private volatile boolean paused;

    private final Runnable startNextRunnable = new Runnable() {
        @Override
        public void run() {
            startNext();
        }
    };

    private DownloadCore(Context context) {
        this.context = context;
        ConnectChangeReceiver.update(context);
        // Tasks left running by a previous process are stored paused, so they can be resumed.
        for (DownloadTask task : DownloadDatabase.getAllTasks(context)) {
            DownloadState state = task.getState();
            if (state == DownloadState.STATE_WAITING || state == DownloadState.STATE_PREPARE
                    || state == DownloadState.STATE_DOWNING) {
                task.setState(DownloadState.STATE_PAUSE);
                DownloadDatabase.saveTask(context, task, true);
            }
            loadedTasks.put(task.getTaskId(), task);
        }
        handler = new DownloadHandler(Looper.getMainLooper(), context, this);
        // init waiting: applies TASK_NUM
        handler.sendEmptyMessage(11);
    }

    public static synchronized DownloadCore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadCore(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized DownloadCore peekInstance() {
        return instance;
    }

    public static void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public DownloadQueue getTaskManager() {
        return prepareQueue;
    }

    public DownloadQueue getQueue() {
        return prepareQueue;
    }

    public static void notifyTask(DownloadTask task) {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        list.add(task);
        notifyTasks(list);
    }

    /**
     * Updates the known tasks (a task reset with CHILD_INIT_DELETE_FILE or whose record a reset
     * deleted leaves them) and tells the listeners. Empties the list: the handler's pending
     * notifies go out once.
     */
    public static void notifyTasks(List<DownloadTask> tasks) {
        List<DownloadTask> copies = new ArrayList<DownloadTask>();
        DownloadCore core = peekInstance();
        for (DownloadTask task : tasks) {
            DownloadTask copy = task.copy();
            copies.add(copy);
            if (core != null) {
                synchronized (core.loadedTasks) {
                    if (copy.getState() == DownloadState.STATE_INIT
                            && (ChildState.isChildState(copy.getChildState(), ChildState.CHILD_INIT_DELETE_FILE)
                            || DownloadDatabase.findTask(core.context, copy.getSaveDir(), copy.getSaveName()) == null)) {
                        core.loadedTasks.remove(copy.getTaskId());
                    } else {
                        core.loadedTasks.put(copy.getTaskId(), copy);
                    }
                }
            }
        }
        tasks.clear();
        for (DownloadListener listener : listeners) {
            listener.onTasksChanged(copies);
        }
    }

    /**
     * Loads the stored tasks matching stateFilter (bit 1: unfinished, bit 2: finished, so 3 is
     * all), passes each through callback.filterTask and hands the kept ones to onTasksLoaded on
     * the main thread.
     */
    public static void query(final Context context, final DownloadQueryCallback callback, final int stateFilter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> list = new ArrayList<DownloadTask>();
                for (DownloadTask task : DownloadDatabase.getAllTasks(context)) {
                    int bit = task.getState() == DownloadState.STATE_FINISH ? 2 : 1;
                    if ((stateFilter & bit) != 0) {
                        list.add(task);
                    }
                }
                deliver(callback, list);
            }
        });
    }

    /**
     * Like query, over the tasks this engine knows (none before it is created).
     */
    public static void queryLoaded(final DownloadQueryCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(callback, getLoadedTasks());
            }
        });
    }

    private static void deliver(DownloadQueryCallback callback, List<DownloadTask> tasks) {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (callback.filterTask(task)) {
                result.add(task);
            }
        }
        callback.onTasksLoaded(result);
    }

    /**
     * Copies of the known tasks.
     */
    public static List<DownloadTask> getLoadedTasks() {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        DownloadCore core = peekInstance();
        if (core != null) {
            synchronized (core.loadedTasks) {
                for (DownloadTask task : core.loadedTasks.values()) {
                    list.add(task.copy());
                }
            }
        }
        return list;
    }

    /**
     * Queues the task through the handler's waiting path, which always saves it in the database.
     */
    public void addTask(Context context, DownloadTask task, boolean saveInDatabase, boolean startFirst) {
        handler.obtainMessage(3, task).sendToTarget();
    }

    /**
     * Queues tasks again, continuing each from its stored record.
     */
    public void addTasks(DownloadTask[] tasks) {
        handler.obtainMessage(14, tasks).sendToTarget();
    }

    public void prepareTask(Context context, DownloadTask task) {
        handler.obtainMessage(4, task).sendToTarget();
    }

    public void prepareTasks(Context context, DownloadTask[] tasks) {
        handler.obtainMessage(15, tasks).sendToTarget();
    }

    /**
     * Resets the tasks with CHILD_INIT_DELETE_FILE: record and file are deleted.
     */
    public void deleteTasks(Context context, DownloadTask[] tasks) {
        DownloadTask[] copies = new DownloadTask[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null) {
                copies[i] = tasks[i].copy();
                copies[i].changeState(DownloadState.STATE_INIT, ChildState.CHILD_INIT_DELETE_FILE.id);
            }
        }
        prepareTasks(context, copies);
    }

    /**
     * Called by the handler for a task reset with CHILD_INIT_DELETE_FILE.
     */
    void deleteTaskFile(DownloadTask task) {
        if (task.getSaveDir() != null && task.getSaveName() != null) {
            new File(task.getSaveDir(), task.getSaveName()).delete();
            new File(task.getSaveDir(), task.getSaveName() + ".tmp").delete();
            DownloadDatabase.deleteTask(context, task.getSaveDir(), task.getSaveName());
        }
    }

    /**
     * Hands the finished file to the media scanner, so My videos finds it, and tells the user a
     * download has finished; tapping the notification opens the download list, which then leads
     * back into the app.
     */
    void showFinishedNotification(DownloadTask task) {
        MediaScannerConnection.scanFile(context, new String[]{task.getFilePath()}, null, null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("downloads",
                    context.getString(R.string.download_list), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, DownloadManagerActivity.class)
                .putExtra(DownloadManagerActivity.EXTRA_FROM_NOTIFICATION, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(task.getTaskId().hashCode(), new NotificationCompat.Builder(context, "downloads")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(task.getName())
                .setContentText(context.getString(R.string.dl_notify_finished))
                .setContentIntent(PendingIntent.getActivity(context, task.getTaskId().hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }

    /**
     * Takes the task out of the download queue (the handler's pause message): it stops and is
     * stored paused.
     */
    public void removeTask(String uniqId) {
        DownloadTask task = prepareQueue.getRunningTask(uniqId);
        if (task != null) {
            handler.obtainMessage(5, task).sendToTarget();
        }
    }

    /**
     * While paused no waiting task starts; unpausing fills the free slots.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            startAll();
        }
    }

    /**
     * Re-reads TASK_NUM and starts waiting tasks in the free slots.
     */
    public void startAll() {
        handler.sendEmptyMessage(11);
    }

    public void pauseAll() {
        handler.sendEmptyMessage(6);
    }

    /**
     * Pauses every task and shuts this engine down; the next getInstance loads a new one from the
     * database.
     */
    public void stopAll() {
        synchronized (DownloadCore.class) {
            if (instance == this) {
                instance = null;
            }
        }
        pauseAll();
        executor.shutdown();
    }

    /**
     * Starts the next waiting task if a slot is free. Runs on the handler's looper.
     */
    void startNext() {
        if (paused || executor.isShutdown()) {
            return;
        }
        DownloadTask task = prepareQueue.pollNext(DownloadType.nomal);
        if (task != null) {
            executor.execute(new DownloadWorker(this, task));
        }
    }

    /**
     * Called by a worker when it ends, after its last message.
     */
    void onWorkerDone() {
        handler.post(startNextRunnable);
    }
}
