/*
 * Runs one download on a worker thread. It sends a DOWNING snapshot, opens the connection at a
 * resume offset, and copies the body into the temporary file while updating the shared task's
 * sizes and speed. It then renames the file and builds a FINISH snapshot. Network, space and write
 * exceptions become FAILED copies carrying a child reason. The loop rechecks the task state before
 * each read. The finally block closes the file and connection, sends the end message only while
 * the task is still running, and calls core.onWorkerDone.
 */
package unnamed;

import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;
import com.calnodor.download.NetErrException;
import com.calnodor.download.NoSpaceException;
import com.calnodor.download.WriteFileException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task over HTTP into saveDir/saveName.tmp, continuing from its downloaded size with
 * a Range request, and renames it to saveName once complete. Progress goes to the handler (update
 * message 8, notify message 1), the end state through message 16. Stops quietly once the task
 * leaves PREPARE/DOWNING (paused or reset).
 */
class DownloadWorker implements Runnable {
    /**
     * Half a second in nanoseconds: progress messages go out at most once per 0.5 s of reads.
     */
    private static final long NOTIFY_INTERVAL_NANOS = 500000000L;

    private final DownloadCore core;
    private final DownloadTask task;
    private final SpeedMeter speedMeter = new SpeedMeter();

    DownloadWorker(DownloadCore core, DownloadTask task) {
        this.core = core;
        this.task = task;
    }

    private boolean isRunning() {
        DownloadState state = task.getState();
        return state == DownloadState.STATE_PREPARE || state == DownloadState.STATE_DOWNING;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile out = null;
        DownloadTask end = null;
        try {
            // A copy is sent so the handler sees DOWNING without this worker changing the shared
            // task's own state.
            DownloadTask downing = task.copy();
            downing.setState(DownloadState.STATE_DOWNING);
            core.handler.obtainMessage(8, downing).sendToTarget();

            File file = new File(task.getSaveDir(), task.getSaveName() + ".tmp");
            // Resumes from the smaller of the recorded size and the file's real length. For
            // example, recorded 1000 with an 800-byte file asks for "bytes=800-"; a missing file
            // gives 0 and no Range header.
            long start = Math.min(task.getDownloadedSize(), file.length());
            InputStream in;
            int code;
            try {
                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new NetErrException("HTTP " + code);
                }
                in = conn.getInputStream();
            } catch (IOException | ClassCastException e) {
                throw new NetErrException(e.toString());
            }
            // A 200 reply ignores the Range request and sends the whole body, so writing restarts
            // at offset 0.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            String lengthHeader = conn.getHeaderField("Content-Length");
            long length = lengthHeader == null ? -1 : Long.parseLong(lengthHeader.trim());
            task.setDownloadedSize(start);
            task.setResumeSize(start);
            if (length >= 0) {
                // Content-Length counts only the bytes still to come: resuming at 800 with 200
                // remaining gives a total of 1000.
                task.setTotalSize(start + length);
            }

            File dir = file.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new WriteFileException("cannot create " + dir);
            }
            // The check covers only the remaining bytes; an unknown length (-1) always passes.
            if (length > dir.getUsableSpace()) {
                throw new NoSpaceException(length + " bytes needed in " + dir);
            }
            try {
                out = new RandomAccessFile(file, "rw");
                // Truncating to start drops any bytes past the resume point, including the whole
                // file after a 200 reply.
                out.setLength(start);
                out.seek(start);
            } catch (IOException e) {
                throw new WriteFileException(e.toString());
            }

            byte[] buffer = new byte[8192];
            long last = System.nanoTime();
            long lastNotify = last;
            while (isRunning()) {
                int n;
                try {
                    n = in.read(buffer);
                } catch (IOException e) {
                    throw new NetErrException(e.toString());
                }
                if (n < 0) {
                    break;
                }
                task.setDownloadedSize(task.getDownloadedSize() + n);
                try {
                    out.write(buffer, 0, n);
                } catch (IOException e) {
                    throw new WriteFileException(e.toString());
                }
                // resumeSize moves only after the write succeeded, while downloadedSize already
                // counts the bytes just read.
                task.setResumeSize(task.getDownloadedSize());
                long now = System.nanoTime();
                task.setSpeed(speedMeter.addSample(now - last, n));
                last = now;
                if (now - lastNotify >= NOTIFY_INTERVAL_NANOS) {
                    lastNotify = now;
                    // The shared task itself is sent here, not a copy.
                    core.handler.obtainMessage(1, task).sendToTarget();
                }
            }
            // A pause or reset during the loop ends the run here; the finally block still cleans
            // up but sends no end message.
            if (!isRunning()) {
                return;
            }
            // With a known length, a stream that ends short of the total is a network error. With
            // an unknown length, whatever arrived counts as complete, and the next line fixes the
            // total to it.
            if (length >= 0 && task.getDownloadedSize() < task.getTotalSize()) {
                throw new NetErrException("connection closed at " + task.getDownloadedSize());
            }
            task.setTotalSize(task.getDownloadedSize());
            if (!file.renameTo(new File(task.getSaveDir(), task.getSaveName()))) {
                throw new WriteFileException("cannot rename " + file);
            }
            end = task.copy();
            end.setState(DownloadState.STATE_FINISH);
        } catch (NetErrException e) {
            end = failed(e, ChildState.CHILD_FAILED_NET_ERR);
        } catch (NoSpaceException e) {
            end = failed(e, ChildState.CHILD_FAILED_NO_SPACE);
        } catch (WriteFileException e) {
            end = failed(e, ChildState.CHILD_FAILED_WRITE_FILE);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // The end message is skipped when the task left PREPARE/DOWNING meanwhile, so a pause
            // made while failing is not overwritten by FAILED.
            if (end != null && isRunning()) {
                end.setSpeed(0);
                core.handler.obtainMessage(16, end).sendToTarget();
            }
            core.onWorkerDone();
        }
    }

    /**
     * Returns a FAILED copy carrying the child reason's id; the shared task's state is left as it
     * was.
     */
    private DownloadTask failed(RuntimeException e, ChildState child) {
        Logger.log("qrs.DownloadWorker", task.getTaskId() + " failed: " + e);
        DownloadTask failed = task.copy();
        failed.setState(DownloadState.STATE_FAILED, child.id);
        return failed;
    }
}
