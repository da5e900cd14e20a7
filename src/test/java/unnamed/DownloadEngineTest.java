/*
 * Drives the download engine end to end against a local MockWebServer and Robolectric's shadows
 * for network, toasts, looper and receivers. Tests reach the engine through DownloadHelper's
 * static calls and read the outcome back three ways: the stored record from DownloadDatabase, the
 * running queue from DownloadCore, and the bytes written under the videos folder. waitUntil polls
 * while moving Robolectric's main looper along with real time, because the engine's notify delay
 * and speed come from that clock. tearDown stops every task before shutting down the server, so a
 * throttled body cannot outlive its test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;
import com.calnodor.reciver.ConnectChangeReceiver;
import com.calnodor.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * 200 KiB, that is 204800 bytes, so a throttled transfer lasts long enough to catch it
     * mid-download.
     */
    private final byte[] body = new byte[200 * 1024];
    private Application context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, so byte-for-byte file checks compare
        // like with like.
        new Random(1).nextBytes(body);
        // Port 0 lets the system pick a free port; task() reads it back through getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getFilesDir(), "videos");
        // Every test starts on Wi-Fi; only the Wi-Fi wait test switches to mobile.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the engine first and then runs the work it posted to the main looper, so nothing
        // is still reading from the server when it shuts down.
        DownloadHelper.stopAll();
        ShadowLooper.idleMainLooper();
        server.shutdown();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void setInt(SettingsStore.Entry entry, int value) {
        SettingsStore.putInt(context, "SETTING_PRE", entry.key, value);
    }

    private DownloadTask task(String name) {
        // The name is used both as the URL path and as the saved file name, so each name maps to
        // one file under videos.
        return new DownloadTask("http://127.0.0.1:" + server.getPort() + "/" + name, dir.getPath(), name, name);
    }

    private MockResponse ok(byte[] data, boolean slow) {
        MockResponse r = new MockResponse().setBody(new Buffer().write(data));
        // Throttling sends 8 KiB every 100 ms: 204800 / 8192 = 25 chunks, so the body takes about
        // 2.5 s.
        return slow ? r.throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS) : r;
    }

    private DownloadTask stored(String name) {
        return DownloadDatabase.findTask(context, dir.getPath(), name);
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each wait has a 20 s deadline; once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the engine's clock (notify delay, speed) is Robolectric's: move it with real time
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void waitState(String name, DownloadState state, ChildState child) throws Exception {
        waitState(dir, name, state, child);
    }

    private void waitState(File dir, String name, DownloadState state, ChildState child) throws Exception {
        waitUntil(() -> {
            DownloadTask t = DownloadDatabase.findTask(context, dir.getPath(), name);
            // The stored state value is the main state OR-ed with a child state, so both parts
            // must match, e.g. STATE_FAILED together with CHILD_FAILED_NET_ERR.
            return t != null && t.getStateValue() == (state.id | child.id);
        });
    }

    private void assertFile(String name, byte[] expected) throws Exception {
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, name).toPath()));
    }

    private DownloadTask queued(String name) {
        // Looks up the running queue by the task id built from the name; null means the task is
        // not queued, as after it finishes.
        return DownloadCore.peekInstance().getQueue().getRunningTask(task(name).getTaskId());
    }

    @Test
    public void addDownloadsWholeFileOneSlotAtATimeAndTellsListeners() throws Exception {
        // One slot, so b must wait while the slow a downloads.
        setInt(SettingsStore.Entry.TASK_NUM, 1);
        List<DownloadTask> told = new CopyOnWriteArrayList<>();
        DownloadCore.DownloadListener listener = told::addAll;
        DownloadCore.addListener(listener);
        server.enqueue(ok(body, true));
        server.enqueue(ok(body, false));
        DownloadHelper.addTask(context, task("a.mp4"), true);
        DownloadHelper.addTask(context, task("b.mp4"), true);
        // Waits until a has bytes on disk and both tasks are queued, which makes the WAITING and
        // single-request checks below meaningful.
        waitUntil(() -> queued("b.mp4") != null && queued("a.mp4") != null
                && queued("a.mp4").getDownloadedSize() > 0);
        assertEquals(DownloadState.STATE_WAITING, queued("b.mp4").getState());
        assertEquals(1, server.getRequestCount());
        waitState("a.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        waitState("b.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        assertFile("a.mp4", body);
        assertFile("b.mp4", body);
        assertEquals(body.length, stored("a.mp4").getTotalSize());
        // contains and lastIndexOf compare through DownloadTask.equals against a freshly built
        // task. The last report for b must be FINISH, and some earlier report must show DOWNING
        // with a nonzero speed.
        waitUntil(() -> told.contains(task("b.mp4"))
                && told.get(told.lastIndexOf(task("b.mp4"))).getState() == DownloadState.STATE_FINISH);
        assertTrue(told.stream().anyMatch(t -> t.getState() == DownloadState.STATE_DOWNING && t.getSpeed() > 0));
        DownloadCore.removeListener(listener);
    }

    @Test
    public void pausedTaskAddedAgainResumesWithRange() throws Exception {
        server.enqueue(ok(body, true));
        DownloadHelper.addTask(context, task("p.mp4"), true);
        waitUntil(() -> queued("p.mp4") != null && queued("p.mp4").getDownloadedSize() > 0);
        // Removing a running task is expected to pause it, not delete it, and to keep the partial
        // data as a .tmp file.
        DownloadHelper.removeTask(context, task("p.mp4").getTaskId());
        waitState("p.mp4", DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY);
        assertEquals(0, DownloadHelper.countActiveTasks());
        // resumeSize must lie strictly inside the body: data arrived, but not all of it.
        int from = (int) stored("p.mp4").getResumeSize();
        assertTrue(from > 0 && from < body.length);
        assertFalse(new File(dir, "p.mp4").exists());
        assertTrue(new File(dir, "p.mp4.tmp").exists());
        // Discards the first recorded request, so the next takeRequest returns the resume request.
        server.takeRequest();
        // The 206 reply carries only the missing tail. If from were 65536, the Range header would
        // read "bytes=65536-" and the reply would hold 204800 - 65536 = 139264 bytes.
        server.enqueue(ok(Arrays.copyOfRange(body, from, body.length), false).setResponseCode(206));
        DownloadHelper.addTask(context, task("p.mp4"), true);
        waitState("p.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        assertEquals("bytes=" + from + "-", server.takeRequest().getHeader("Range"));
        assertFile("p.mp4", body);
        assertFalse(new File(dir, "p.mp4.tmp").exists());
    }

    @Test
    public void errorsEndFailedWithTheirCause() throws Exception {
        setInt(SettingsStore.Entry.TASK_NUM, 1);
        DownloadTask ftp = task("f.mp4");
        ftp.setUrl("ftp://127.0.0.1/f.mp4");
        // The ftp task never reaches the mock server. With one slot it runs first, so the 500
        // reply enqueued next is served to e.
        DownloadHelper.addTask(context, ftp, true);
        server.enqueue(new MockResponse().setResponseCode(500));
        DownloadHelper.addTask(context, task("e.mp4"), true);
        waitState("f.mp4", DownloadState.STATE_FAILED, ChildState.CHILD_FAILED_NET_ERR);
        waitState("e.mp4", DownloadState.STATE_FAILED, ChildState.CHILD_FAILED_NET_ERR);

        server.enqueue(ok(body, false).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        DownloadHelper.addTask(context, task("d.mp4"), true);
        waitState("d.mp4", DownloadState.STATE_FAILED, ChildState.CHILD_FAILED_NET_ERR);

        // A Content-Length of Long.MAX_VALUE / 2 is expected to fail with CHILD_FAILED_NO_SPACE.
        server.enqueue(ok(body, false).setHeader("Content-Length", Long.MAX_VALUE / 2));
        DownloadHelper.addTask(context, task("s.mp4"), true);
        waitState("s.mp4", DownloadState.STATE_FAILED, ChildState.CHILD_FAILED_NO_SPACE);

        File notADir = new File(context.getFilesDir(), "file");
        new FileOutputStream(notADir).close();
        server.enqueue(ok(body, false));
        DownloadTask w = task("w.mp4");
        // The save dir is a plain file, and the record is stored under that path, so the wait
        // below looks it up by notADir.
        w.setSaveDir(notADir.getPath());
        DownloadHelper.addTask(context, w, true);
        waitState(notADir, "w.mp4", DownloadState.STATE_FAILED, ChildState.CHILD_FAILED_WRITE_FILE);

        // A directory already sitting at the target file path is expected to fail as a write
        // error.
        new File(dir, "r.mp4").mkdirs();
        server.enqueue(ok(body, false));
        DownloadHelper.addTask(context, task("r.mp4"), true);
        waitState("r.mp4", DownloadState.STATE_FAILED, ChildState.CHILD_FAILED_WRITE_FILE);
    }

    @Test
    public void addingAQueuedOrFinishedTaskOnlyShowsAToast() throws Exception {
        server.enqueue(ok(body, true));
        DownloadHelper.addTask(context, task("q.mp4"), true);
        waitUntil(() -> queued("q.mp4") != null);
        // A second add while q is still queued should only show the already_in_the_download_list
        // toast.
        DownloadHelper.addTask(context, task("q.mp4"), true);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(com.calnodor.R.string.already_in_the_download_list), ShadowToast.getTextOfLatestToast());
        waitState("q.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        // Clears the toast so the next wait sees only the toast from the add after finishing.
        ShadowToast.reset();
        DownloadHelper.addTask(context, task("q.mp4"), true);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the add of a finished task, nothing is queued and no second request is made, so
        // the file stays as first downloaded.
        assertNull(queued("q.mp4"));
        assertEquals(1, server.getRequestCount());
        assertFile("q.mp4", body);
    }

    @Test
    public void setPausedStartAllPauseAllAndCount() throws Exception {
        setInt(SettingsStore.Entry.TASK_NUM, 1);
        // Creates the engine before setPaused is called.
        DownloadCore.getInstance(context);
        DownloadHelper.setPaused(true);
        server.enqueue(ok(body, true));
        server.enqueue(ok(body, true));
        DownloadHelper.addTask(context, task("1.mp4"), true);
        DownloadHelper.addTask(context, task("2.mp4"), true);
        // While paused, both tasks count as active, yet no request goes out and 1 stays WAITING.
        waitUntil(() -> DownloadHelper.countActiveTasks() == 2);
        assertEquals(DownloadState.STATE_WAITING, queued("1.mp4").getState());
        assertEquals(0, server.getRequestCount());
        DownloadHelper.setPaused(false);
        waitUntil(() -> server.getRequestCount() == 1);
        assertEquals(DownloadState.STATE_WAITING, queued("2.mp4").getState());
        // Raising the slot count alone starts nothing; startAll is what makes the second request.
        setInt(SettingsStore.Entry.TASK_NUM, 2);
        DownloadHelper.startAll();
        waitUntil(() -> server.getRequestCount() == 2);
        // Both bodies are throttled, so the two tasks are still downloading when pauseAll runs.
        DownloadHelper.pauseAll();
        waitState("1.mp4", DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY);
        waitState("2.mp4", DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY);
        assertEquals(0, DownloadHelper.countActiveTasks());
    }

    @Test
    public void queryDeleteAndPrepareTasks() throws Exception {
        for (String name : new String[]{"x.mp4", "y.mp4", "z.mp4"}) {
            server.enqueue(ok(body, false));
            DownloadHelper.addTask(context, task(name), true);
            waitState(name, DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        }
        List<List<DownloadTask>> results = new CopyOnWriteArrayList<>();
        DownloadQueryCallback notY = new DownloadQueryCallback() {
            public void onTasksLoaded(List<DownloadTask> list) {
                results.add(list);
            }

            public boolean filterTask(DownloadTask t) {
                return !t.getSaveName().equals("y.mp4");
            }
        };
        // Queries run only once all three finished tasks are loaded.
        waitUntil(() -> DownloadCore.getLoadedTasks().size() == 3);
        // The filter drops y. The test expects 2 tasks with argument 2, none with 1, and 2 from
        // the context-free call, and it takes results to arrive in call order.
        DownloadHelper.queryTasks(context, notY, 2);
        DownloadHelper.queryTasks(context, notY, 1);
        DownloadHelper.queryTasks(notY);
        waitUntil(() -> results.size() == 3);
        assertEquals(Arrays.asList(2, 0, 2), Arrays.asList(results.get(0).size(), results.get(1).size(), results.get(2).size()));

        // An empty .tmp beside x checks that deleteTasks removes the partial file as well as the
        // record and the finished file.
        new FileOutputStream(new File(dir, "x.mp4.tmp")).close();
        DownloadHelper.deleteTasks(context, new DownloadTask[]{stored("x.mp4")});
        DownloadHelper.prepareTasks(context, new DownloadTask[]{stored("y.mp4")}, true);
        // With false, z's file is expected to stay, and its loaded task to end in STATE_INIT as
        // the only task left.
        DownloadHelper.prepareTask(context, 0, task("z.mp4").getTaskId(), false);
        waitUntil(() -> stored("x.mp4") == null && stored("y.mp4") == null);
        assertFalse(new File(dir, "x.mp4").exists() || new File(dir, "x.mp4.tmp").exists() || new File(dir, "y.mp4").exists());
        assertFile("z.mp4", body);
        waitUntil(() -> DownloadCore.getLoadedTasks().size() == 1
                && DownloadCore.getLoadedTasks().get(0).getState() == DownloadState.STATE_INIT);
    }

    @Test
    public void mobileNetworkTasksWaitForWifi() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadTask big = task("big.mp4");
        // 101 MiB (105906176 bytes) is declared up front, and on mobile this task is expected to
        // wait for Wi-Fi.
        big.setTotalSize(101L * 1024 * 1024);
        DownloadHelper.addTask(context, big, true);
        waitState("big.mp4", DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI);
        // With WIFI_STATE set to 2, even a task of unknown size waits for Wi-Fi on mobile.
        setInt(SettingsStore.Entry.WIFI_STATE, 2);
        DownloadHelper.addTask(context, task("small.mp4"), true);
        waitState("small.mp4", DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI);
        assertEquals(0, server.getRequestCount());

        // Responses are enqueued before the switch back to Wi-Fi so both resumed tasks find one.
        server.enqueue(ok(body, false));
        server.enqueue(ok(body, false));
        network(ConnectivityManager.TYPE_WIFI);
        // Calls the receiver directly with the connectivity action, so the resume does not depend
        // on broadcast delivery.
        new ConnectChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitState("big.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        waitState("small.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
    }

    @Test
    public void restartLoadsStoredTasksAndResumesUnfinished() throws Exception {
        server.enqueue(ok(body, false));
        DownloadHelper.addTask(context, task("done.mp4"), true);
        waitState("done.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        DownloadTask running = task("run.mp4");
        // Saved straight to the database as DOWNING with no download behind it, imitating a
        // process that stopped mid-transfer.
        running.setState(DownloadState.STATE_DOWNING);
        DownloadDatabase.saveTask(context, running, false);

        DownloadHelper.stopAll();
        // stopAll must drop the core, so the getInstance below builds a fresh one that loads from
        // the database.
        assertNull(DownloadCore.peekInstance());
        DownloadCore.getInstance(context);
        assertEquals(DownloadState.STATE_FINISH, stored("done.mp4").getState());
        // On load, an unfinished DOWNING record is expected to come back paused, while a finished
        // one stays finished.
        assertEquals(DownloadState.STATE_PAUSE, stored("run.mp4").getState());
        assertEquals(2, DownloadCore.getLoadedTasks().size());

        server.enqueue(ok(body, false));
        DownloadHelper.addTasks(context, new DownloadTask[]{stored("run.mp4")});
        waitState("run.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
    }

    @Test
    public void counterReportsUnfinishedCountUntilUnregistered() throws Exception {
        List<Integer> counts = new CopyOnWriteArrayList<>();
        DownloadCounter.OnCountChangeListener listener = counts::add;
        DownloadCounter.getInstance().register(context, listener);
        server.enqueue(ok(body, true));
        DownloadHelper.addTask(context, task("c.mp4"), true);
        waitState("c.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        // Expected counts: 0 when registering, 1 while c downloads, 0 once it finishes.
        waitUntil(() -> counts.equals(Arrays.asList(0, 1, 0)));
        DownloadCounter.getInstance().unregister(listener);
        server.enqueue(ok(body, false));
        DownloadHelper.addTask(context, task("c2.mp4"), true);
        waitState("c2.mp4", DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY);
        // Leaves a second for any late callback, since the check is that nothing more arrives
        // after unregister.
        Thread.sleep(1000);
        assertEquals(Arrays.asList(0, 1, 0), counts);
    }

    @Test
    public void mainServiceKeepsTheEngineAndWatchesTheNetwork() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Counts the receivers already present, so the checks below look only at the one
        // MainService adds and removes.
        int receivers = shadowOf(context).getReceiversForIntent(change).size();
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        assertTrue(DownloadCore.peekInstance() != null);
        assertEquals(receivers + 1, shadowOf(context).getReceiversForIntent(change).size());
        service.destroy();
        assertNull(DownloadCore.peekInstance());
        assertEquals(receivers, shadowOf(context).getReceiversForIntent(change).size());
    }
}
