/*
 * Static entry points that forward download requests to the DownloadCore instance. Methods given a
 * Context obtain the core through getInstance, while the context-free ones use peekInstance and do
 * nothing, or return 0, when it yields null. prepareTask and prepareTasks first look for a stored
 * record in DownloadDatabase by video id and task type. They reuse that record or build a bare
 * task, reset it to STATE_INIT with a child state chosen by deleteFile, and only then pass it to
 * the core.
 */
package unnamed;

import android.content.Context;

import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;

public class DownloadHelper {

    /**
     * 查询任务，结果通过回调返回
     */
    public static void queryTasks(final Context context, final DownloadQueryCallback callback, final int stateFilter) {
        DownloadCore.query(context, callback, stateFilter);
    }

    /**
     * 查询任务，结果通过回调返回
     */
    public static void queryTasks(final DownloadQueryCallback callback) {
        DownloadCore.queryLoaded(callback);
    }

    /**
     * 准备任务，初始化用
     */
    public static void prepareTask(final Context context, final int downloadType, final String videoId, final boolean deleteFile) {
        DownloadCore core = DownloadCore.getInstance(context);
        // The lookup key is the pair of video id and task type, so the same video under another
        // type is a separate record.
        DownloadTask task = DownloadDatabase.findTask(context, videoId, downloadType);
        if (task != null) {
            // A stored record is reused so its saved fields are kept; only its state is reset,
            // with CHILD_INIT_DELETE_FILE when deleteFile is true and CHILD_EMPTY otherwise.
            task.changeState(DownloadState.STATE_INIT, deleteFile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
        } else {
            // With no stored record, the new task carries only the type and video id.
            task = new DownloadTask();
            task.setTaskType(downloadType);
            task.setVideoId(videoId);
            task.changeState(DownloadState.STATE_INIT, deleteFile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
        }
        core.prepareTask(context, task);
    }

    /**
     * Batch form of prepareTask that rewrites the caller's array in place, so afterwards each
     * non-null slot holds the stored record or a fresh task, and that same array is what the core
     * receives. A null or empty array returns before the core is fetched, and null slots are
     * skipped and stay null.
     */
    public static void prepareTasks(final Context context, final DownloadTask[] tasks, final boolean deleteFile) {
        if (tasks == null || tasks.length <= 0) {
            return;
        }
        context.hashCode();
        DownloadCore core = DownloadCore.getInstance(context);
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] == null) {
                continue;
            }
            DownloadTask db = DownloadDatabase.findTask(context, tasks[i].getVideoId(), tasks[i].getTaskType());
            if (db != null) {
                db.changeState(DownloadState.STATE_INIT, deleteFile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
                tasks[i] = db;
                continue;
            }
            DownloadTask task = new DownloadTask();
            task.setTaskType(tasks[i].getTaskType());
            task.setVideoId(tasks[i].getVideoId());
            task.changeState(DownloadState.STATE_INIT, deleteFile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
            tasks[i] = task;
        }
        // The whole array, including any null slots, goes to the core in one call.
        core.prepareTasks(context, tasks);
    }

    /**
     * 添加任务
     *
     * @param tasks   添加的任务的列表
     */
    public static void addTasks(final Context context, final DownloadTask[] tasks) {
        context.hashCode();
        DownloadCore core = DownloadCore.getInstance(context);
        core.addTasks(tasks);
    }

    /**
     * 移除任务
     *
     * @param uniqId  任务ID
     */
    public static void removeTask(final Context context, final String uniqId) {
        context.hashCode();
        DownloadCore core = DownloadCore.getInstance(context);
        core.removeTask(uniqId);
    }

    /**
     * 暂停下载，整个下载队列暂停
     */
    public static void setPaused(final boolean paused) {
        // With no instance yet, the pause request is dropped rather than remembered.
        DownloadCore core = DownloadCore.peekInstance();
        if (core != null) {
            core.setPaused(paused);
        }
    }

    /**
     * 删除任务
     */
    public static boolean deleteTasks(final Context context, final DownloadTask[] tasks) {
        // Returns true whenever the array is non-empty, whatever the core does with it; a null or
        // empty array returns false without fetching the core.
        boolean result = false;
        if (tasks != null && tasks.length > 0) {
            // The core is fetched with the application Context, while deleteTasks itself receives
            // the caller's Context.
            DownloadCore core = DownloadCore.getInstance(context.getApplicationContext());
            core.deleteTasks(context, tasks);
            result = true;
        }
        return result;
    }

    /**
     * 添加一条下载记录
     *
     * @param context        上下文
     * @param task           任务
     * @param saveInDatabase 是否保存到数据库
     * @return 始终返回 true
     */
    public static boolean addTask(final Context context, final DownloadTask task,
                                  boolean saveInDatabase) {
        return addTask(context, task, saveInDatabase, true);
    }

    public static boolean addTask(final Context context, final DownloadTask task,
                                  boolean saveInDatabase, boolean active) {
        DownloadCore core = DownloadCore.getInstance(context.getApplicationContext());
        core.addTask(context, task, saveInDatabase, active);
        // The result is fixed at true; the core's outcome is not reported.
        return true;
    }

    /**
     * 统计普通队列中类型不为 112、113 的任务数
     */
    public static int countActiveTasks() {
        DownloadCore core = DownloadCore.peekInstance();
        int res = 0;
        if (core != null) {
            // The snapshot comes from the normal lane's key map, so it counts waiting as well as
            // running normal tasks; for types 1, 112 and 5 the result is 2.
            DownloadTask[] list = core.getQueue().getNormalTasks();
            if (list != null) {
                for (DownloadTask task : list) {
                    if (task.getTaskType() != 113 && task.getTaskType() != 112) {
                        res++;
                    }
                }
            }
        }
        return res;
    }

    /**
     * 启动所有任务
     */
    public static void startAll() {
        DownloadCore core = DownloadCore.peekInstance();
        if (core != null) {
            core.startAll();
        }
    }


    /**
     * 暂停所有任务
     */
    public static void pauseAll() {
        DownloadCore core = DownloadCore.peekInstance();
        if (core != null) {
            core.pauseAll();
        }
    }


    /**
     * 停止所有任务
     */
    public static void stopAll() {
        DownloadCore core = DownloadCore.peekInstance();
        if (core != null) {
            core.stopAll();
        }
    }

}
