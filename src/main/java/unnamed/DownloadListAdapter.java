/*
 * Lists the sections of a DownloadSectionAdapter: header rows hold labels, and task rows are bound
 * from DownloadTask fields. The adapter registers with DownloadCore when it is built. Engine
 * changes go through onTasksChanged, where filterTask drops INIT tasks, then to onTasksLoaded,
 * which merges the tasks into the sections on the main thread and refreshes the list. Each tap
 * goes through onTaskClick, which toggles a tick in edit mode or otherwise plays, stops or
 * restarts the task. Selection changes reach the one SelectionListener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnodor.R;
import com.calnodor.download.DownloadState;
import com.calnodor.mytube.activity.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a DownloadSectionAdapter in a ListView: section headers, then one row per task with its
 * name, size or progress and state. It is also the DownloadQueryCallback that the engine fills
 * and a listener of the engine (removed with DownloadCore.removeListener), so loaded and notified
 * tasks update the rows. In edit mode a tap ticks a row; otherwise a tap
 * pauses or resumes an unfinished task and plays a finished one.
 */
public class DownloadListAdapter extends BaseAdapter implements DownloadQueryCallback,
        DownloadCore.DownloadListener {

    /**
     * Called after ticks may have changed, so the owner can recount the selected tasks.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TASK = 1;

    private final Context context;
    private final DownloadSectionAdapter taskManager;
    /**
     * Bound to the main looper, so posted merges run on the thread the ListView reads from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SelectionListener selectionListener;
    private boolean editMode;

    public DownloadListAdapter(Context context, DownloadSectionAdapter taskManager) {
        this.context = context;
        this.taskManager = taskManager;
        DownloadCore.addListener(this);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Leaving edit mode clears the ticks, and the listener recounts them.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // Both the unfinished and finished sections are cleared, because edit mode can tick
            // rows in either.
            for (DownloadTask task : taskManager.getDownloadingTasks()) {
                task.setSelected(false);
            }
            for (DownloadTask task : taskManager.getDownloadedTasks()) {
                task.setSelected(false);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    }

    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return taskManager.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return taskManager.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when rows shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the ListView from passing a task row to a header or the reverse,
        // which the casts in getView depend on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a DownloadTask is drawn as a header.
        return getItem(position) instanceof DownloadTask ? TYPE_TASK : TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof DownloadTask)) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.download_list_header, parent, false);
            }
            ((TextView) convertView).setText(taskManager.downloadingLabel.equals(item)
                    ? R.string.dl_header_downloading : R.string.dl_header_downloaded);
            // An item equal to downloadingLabel gets the downloading title, and any other header
            // gets the downloaded title.
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);
        }
        final DownloadTask task = (DownloadTask) item;
        // Whether a task is finished depends on its section, not on its state.
        boolean done = taskManager.isDownloaded(task);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.download_item_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(task.isSelected());
        ((TextView) convertView.findViewById(R.id.download_item_name)).setText(task.getName());
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.download_item_progress);
        progress.setVisibility(done ? View.GONE : View.VISIBLE);
        // The multiplication runs in long before the division, so large files don't overflow. For
        // example, 512 of 2048 bytes gives 512*100/2048 = 25. An unknown or zero total shows 0.
        progress.setProgress(task.getTotalSize() > 0 ? (int) (task.getDownloadedSize() * 100 / task.getTotalSize()) : 0);
        String size = Formatter.formatFileSize(context, task.getTotalSize());
        if (!done) {
            // An unfinished row shows downloaded size, then " / ", then total size; a finished row
            // shows only the total.
            size = Formatter.formatFileSize(context, task.getDownloadedSize()) + " / " + size;
        }
        ((TextView) convertView.findViewById(R.id.download_item_size)).setText(size);
        ((TextView) convertView.findViewById(R.id.download_item_state)).setText(stateText(task.getState()));
        // The listener is replaced on each bind, so a recycled row acts on the task it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTaskClick(task);
            }
        });
        return convertView;
    }

    private void onTaskClick(DownloadTask task) {
        if (editMode) {
            task.setSelected(!task.isSelected());
            // Redraws so the checkbox shows the new tick.
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        } else if (taskManager.isDownloaded(task)) {
            // Plays the file at saveDir/saveName.
            VideoPlayerActivity.start(context, new File(task.getSaveDir(), task.getSaveName()).getAbsolutePath());
        } else if (task.getState() == DownloadState.STATE_DOWNING || task.getState() == DownloadState.STATE_WAITING
                || task.getState() == DownloadState.STATE_PREPARE) {
            // A downloading, waiting or preparing task goes to removeTask by its id; paused,
            // failed or any other unfinished state is passed back to addTask.
            DownloadHelper.removeTask(context, task.getTaskId());
        } else {
            DownloadHelper.addTask(context, task, true);
        }
    }

    /**
     * Any state with no case here, including INIT, shows the init text.
     */
    private int stateText(DownloadState state) {
        switch (state) {
            case STATE_WAITING:
                return R.string.dl_state_waiting;
            case STATE_PREPARE:
                return R.string.dl_state_prepare;
            case STATE_DOWNING:
                return R.string.dl_state_downing;
            case STATE_PAUSE:
                return R.string.dl_state_pause;
            case STATE_FAILED:
                return R.string.dl_state_failed;
            case STATE_FINISH:
                return R.string.dl_state_finish;
            default:
                return R.string.dl_state_init;
        }
    }

    /**
     * Called by the engine on any thread; the sections change on the main thread, where the list
     * reads them. A known task takes the new state and progress, a new one is added.
     */
    @Override
    public void onTasksLoaded(List<DownloadTask> taskList) {
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        // The posted runnable reads this copy, so later changes to the caller's list do not reach
        // it.
        final List<DownloadTask> tasks = new ArrayList<DownloadTask>(taskList);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask task : tasks) {
                    // Tasks are matched by getUniqueId, which is the video id or else the file
                    // path.
                    DownloadTask shown = taskManager.getTask(task.getUniqueId());
                    if (shown == null) {
                        taskManager.addTask(task);
                    } else {
                        taskManager.refreshTask(task);
                        // Copies the incoming data into the shown object, which keeps its tick, so
                        // rows and selections stay on the same objects.
                        task.syncWith(shown);
                    }
                }
                // One refresh after all tasks are merged rather than one per task.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTasksChanged(List<DownloadTask> tasks) {
        // If every task is INIT, the empty list makes onTasksLoaded return without posting.
        List<DownloadTask> kept = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (filterTask(task)) {
                kept.add(task);
            }
        }
        onTasksLoaded(kept);
    }

    /**
     * A task reset to INIT has been deleted, so it is not shown again.
     */
    @Override
    public boolean filterTask(DownloadTask t) {
        return t.getState() != DownloadState.STATE_INIT;
    }
}
