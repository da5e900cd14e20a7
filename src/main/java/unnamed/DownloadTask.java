/*
 * Holds one download's source, target file, state, progress and list-tick flag. Its id is derived
 * from videoId and the file path, and equals and hashCode use only that id. The state and the
 * child flags are kept apart but stored together as one packed int by getStateValue and
 * setStateValue. copy makes a field-by-field clone, and syncWith pours one task's data into
 * another while the target keeps its own tick.
 */
package unnamed;

import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;
import com.calnodor.download.DownloadType;

import java.io.File;

/**
 * One download: what to fetch (url), where to put it (saveDir/saveName), its state and progress.
 * getTaskId(), getUniqueId(), getKey() and getVideoId() are one id, kept as the record's file_uid:
 * the video id when set, else the file path.
 */
public class DownloadTask implements Cloneable {
    /**
     * When null, the task id falls back to the file path.
     */
    private String videoId;
    private String url;
    private String saveDir;
    private String saveName;
    private String name;
    private String sourcePackage;
    private int taskType;
    /**
     * volatile makes a state set on one thread visible to readers on others; the other fields are
     * not volatile.
     */
    private volatile DownloadState state = DownloadState.STATE_INIT;
    private int childState = ChildState.CHILD_EMPTY.id;
    private DownloadType downloadType = DownloadType.nomal;
    private long downloadedSize;
    private long totalSize;
    private long resumeSize;
    private int speed;
    private long updateTime;
    private int startMode;
    private int waitingIndex;
    /**
     * Only a list tick: saveTask does not write it, and syncWith leaves the target's value in
     * place.
     */
    private boolean selected;

    public DownloadTask() {
    }

    /**
     * With no video id set, a task built here is identified by its file path.
     */
    public DownloadTask(String url, String saveDir, String saveName, String name) {
        this.url = url;
        this.saveDir = saveDir;
        this.saveName = saveName;
        this.name = name;
    }

    public String getTaskId() {
        // For example, videoId "v1" gives "v1", while videoId null with saveDir "/d" and saveName
        // "a.mp4" gives "/d/a.mp4".
        return videoId != null ? videoId : getFilePath();
    }

    public String getUniqueId() {
        return getTaskId();
    }

    public String getKey() {
        return getTaskId();
    }

    public String getFilePath() {
        // A null saveName becomes "", which gives the directory path alone; a null saveDir gives
        // the name alone, as File treats a null parent.
        return new File(saveDir, saveName == null ? "" : saveName).getPath();
    }

    public String getVideoId() {
        // Returns the task id, not the raw field, so a task without a video id reports its file
        // path here.
        return getTaskId();
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public DownloadState getState() {
        return state;
    }

    /**
     * The child flags (low 16 bits, see ChildState).
     */
    public int getChildState() {
        return childState;
    }

    /**
     * The packed value kept in the database: DownloadState | ChildState flags.
     */
    public int getStateValue() {
        // setStateValue splits this value back with DownloadState.getState and
        // ChildState.getChildStateInt.
        return state.id | ChildState.getChildStateInt(childState);
    }

    public void setStateValue(int value) {
        changeState(DownloadState.getState(value), ChildState.getChildStateInt(value));
    }

    /**
     * Sets the state and clears the child flags.
     */
    public void setState(DownloadState state) {
        changeState(state, ChildState.CHILD_EMPTY.id);
    }

    public void setState(DownloadState state, int childState) {
        changeState(state, childState);
    }

    /**
     * The flags pass through ChildState.getChildStateInt, the same call that getStateValue and
     * setStateValue use.
     */
    public void changeState(DownloadState state, int childState) {
        this.state = state;
        this.childState = ChildState.getChildStateInt(childState);
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Bytes already written to the file, where a resumed download continues.
     */
    public long getResumeSize() {
        return resumeSize;
    }

    public void setResumeSize(long resumeSize) {
        this.resumeSize = resumeSize;
    }

    /**
     * Bytes per second, from SpeedMeter.
     */
    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 0 starts normally, 1 stores the task paused, 2 starts even on a mobile network.
     */
    public int getStartMode() {
        return startMode;
    }

    /**
     * -1 puts the task at the head of the waiting queue, any other value (0 by default) at its end.
     */
    public int getWaitingIndex() {
        return waitingIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public DownloadTask copy() {
        try {
            // The class implements Cloneable, so the catch is not reached; Object.clone copies
            // every field, and the copied fields share the same referenced objects.
            return (DownloadTask) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Copies this task's data (not the selection) into target.
     */
    public void syncWith(DownloadTask target) {
        // The target's tick is kept here and written back last, so only the download data changes.
        boolean selected = target.selected;
        target.videoId = videoId;
        target.url = url;
        target.saveDir = saveDir;
        target.saveName = saveName;
        target.name = name;
        target.sourcePackage = sourcePackage;
        target.taskType = taskType;
        target.state = state;
        target.childState = childState;
        target.downloadType = downloadType;
        target.downloadedSize = downloadedSize;
        target.totalSize = totalSize;
        target.resumeSize = resumeSize;
        target.speed = speed;
        target.updateTime = updateTime;
        target.startMode = startMode;
        target.waitingIndex = waitingIndex;
        target.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id alone: two objects with the same video id are equal even if their
        // files differ, and without video ids the file path decides.
        return o instanceof DownloadTask && getTaskId().equals(((DownloadTask) o).getTaskId());
    }

    @Override
    public int hashCode() {
        // Matches equals; changing videoId, saveDir or saveName changes the hash, so a task used
        // as a hash key must not change them.
        return getTaskId().hashCode();
    }
}
