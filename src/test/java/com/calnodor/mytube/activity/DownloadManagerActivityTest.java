/*
 * Tests the download manager screen under Robolectric by driving DownloadManagerActivity. Its
 * tasks are either stored in DownloadDatabase beforehand or started through DownloadHelper against
 * a local MockWebServer that serves each file. The list mixes section header rows ("Downloading",
 * "Downloaded") with task rows, so every row position below counts the headers too. Each test sets
 * up a videos directory and a connected Wi-Fi state. tearDown destroys the activity, stops every
 * download and then shuts the server down. waitUntil advances the main looper while polling,
 * because list changes show up only when posted work runs there.
 */
package com.calnodor.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnodor.R;
import com.calnodor.download.DownloadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import unnamed.ConfirmDialog;
import unnamed.DownloadDatabase;
import unnamed.DownloadHelper;
import unnamed.DownloadTask;

/** The download manager screen's jobs, driven through the activity as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    private final MockWebServer server = new MockWebServer();
    private Application context;
    private File dir;
    /**
     * Kept so tearDown can destroy whichever activity the test opened; it stays null when the test
     * opened none.
     */
    private ActivityController<DownloadManagerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getFilesDir(), "videos");
        dir.mkdirs();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        DownloadHelper.stopAll();
        ShadowLooper.idleMainLooper();
        server.shutdown();
    }

    private DownloadTask task(String name) {
        // MockWebServer serves queued responses in request order whatever the path, so each test
        // enqueues one response per download it expects.
        return new DownloadTask(server.url("/" + name).toString(), dir.getPath(), name, name);
    }

    /** A task stored as the engine leaves it; a finished one has its file. */
    private DownloadTask stored(String name, DownloadState state) throws Exception {
        DownloadTask t = task(name);
        t.setState(state);
        if (state == DownloadState.STATE_FINISH) {
            // The file is left empty; the tests check only that it exists and what its path is,
            // never its content.
            new FileOutputStream(new File(dir, name)).close();
        }
        DownloadDatabase.saveTask(context, t, false);
        return t;
    }

    private void serveSlowly(int size) {
        // Sending 8 KiB every 100 ms stretches the body out: 384 KiB takes 48 steps, about 4.8 s,
        // and 256 KiB about 3.2 s, which is long enough to watch progress or pause mid-download.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[size]))
                .throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));
    }

    private DownloadManagerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(DownloadManagerActivity.class,
                intent.setClass(context, DownloadManagerActivity.class)).setup();
        // Drains posted work so the list is filled before the test reads it.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static ListView list(DownloadManagerActivity a) {
        return (ListView) a.findViewById(R.id.download_list);
    }

    private static View row(DownloadManagerActivity a, int position) {
        // Builds a fresh row from the adapter instead of reading the ListView's children, so the
        // row exists without a layout pass and shows the current data.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    private static String text(View row, int id) {
        // An id of 0 means the row itself is the TextView, as it is for section headers.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose text matches exactly; used on dialog content where
     * no view id is known.
     */
    private static boolean hasText(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), s)) {
                return true;
            }
        }
        return false;
    }

    private static void menu(DownloadManagerActivity a, int id) {
        // Idles before the action so the menu reflects any pending update, and after it so the
        // action's posted effects have run.
        ShadowLooper.idleMainLooper();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * In these tests menu item 1 enters edit mode and item 2 leaves it.
     */
    private static boolean hasMenu(DownloadManagerActivity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    private DownloadTask record(String name) {
        // Finds the stored record by directory and file name; the result is null once the record
        // has been deleted.
        return DownloadDatabase.findTask(context, dir.getPath(), name);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void openedFromMainListsSectionsAndFollowsARunningDownload() throws Exception {
        // Stored before the screen opens, so it is among the tasks read at open.
        stored("done.mp4", DownloadState.STATE_FINISH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the started intent; the manager screen is built from that intent
        // further down.
        main.findViewById(R.id.download_iv).performClick();
        serveSlowly(384 * 1024);
        DownloadHelper.addTask(context, task("live.mp4"), true);
        // Waits until the engine has the task active, so the screen opens with a Downloading
        // section.
        waitUntil(() -> DownloadHelper.countActiveTasks() > 0);
        DownloadManagerActivity a = open(shadowOf(main).getNextStartedActivity());
        // Row 0 is the Downloading header, row 1 its task, row 2 the Downloaded header and row 3
        // the finished task.
        assertEquals("Downloading", text(row(a, 0), 0));
        assertEquals("live.mp4", text(row(a, 1), R.id.download_item_name));
        assertEquals("Downloaded", text(row(a, 2), 0));
        assertEquals("done.mp4", text(row(a, 3), R.id.download_item_name));
        assertEquals("Finished", text(row(a, 3), R.id.download_item_state));

        Set<String> progress = new HashSet<>();
        // Collects each size text seen while the Downloading section still exists; with the
        // throttled body at least two different values should appear.
        waitUntil(() -> {
            if (!"Downloading".equals(text(row(a, 0), 0))) {
                return true;
            }
            progress.add(text(row(a, 1), R.id.download_item_size));
            return false;
        });
        assertTrue(progress.toString(), progress.size() >= 2);
        // Once the download finishes, the Downloading header goes, leaving 3 rows with live.mp4
        // now under Downloaded, ahead of done.mp4.
        assertEquals(3, list(a).getAdapter().getCount());
        assertEquals("Downloaded", text(row(a, 0), 0));
        assertEquals("live.mp4", text(row(a, 1), R.id.download_item_name));
        assertEquals("Finished", text(row(a, 1), R.id.download_item_state));
    }

    @Test
    public void emptyScreenOffersDiscoverOnly() {
        // With no stored tasks the empty view is shown, the list is hidden and there is no edit
        // menu item.
        DownloadManagerActivity a = open(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_empty_view).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());
        assertFalse(hasMenu(a, 1));
        a.findViewById(R.id.download_discover_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // Discover opens the browser at the YouTube home page and finishes this screen.
        assertEquals("http://www.youtube.com", next.getStringExtra("url"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapPausesOrResumesUnfinishedAndPlaysFinished() throws Exception {
        stored("p.mp4", DownloadState.STATE_PAUSE);
        stored("done.mp4", DownloadState.STATE_FINISH);
        DownloadManagerActivity a = open(new Intent());
        // Row 3 is done.mp4 under the Downloaded header; tapping it starts the player with the
        // file's absolute path.
        row(a, 3).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(dir, "done.mp4").getAbsolutePath(), play.getStringExtra("path"));

        serveSlowly(256 * 1024);
        // Row 1 is the paused p.mp4. The first tap resumes it against the throttled response, the
        // second pauses it again, and the pause is saved to the database.
        row(a, 1).performClick();
        waitUntil(() -> "Downloading".equals(text(row(a, 1), R.id.download_item_state)));
        row(a, 1).performClick();
        waitUntil(() -> "Paused".equals(text(row(a, 1), R.id.download_item_state)));
        assertEquals(DownloadState.STATE_PAUSE, record("p.mp4").getState());
    }

    @Test
    public void editModeSelectsAndDeletesTasksAndTheirFilesWhenChecked() throws Exception {
        stored("d.mp4", DownloadState.STATE_FINISH);
        DownloadManagerActivity a = open(new Intent());
        // Downloads of this run: their rows are the engine's tasks.
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            server.enqueue(new MockResponse().setBody("video"));
            DownloadHelper.addTask(context, task(name), true);
        }
        // Five rows: the Downloaded header, d.mp4 and the three tasks of this run, all finished.
        waitUntil(() -> list(a).getAdapter().getCount() == 5 && "Downloaded".equals(text(row(a, 0), 0)));
        menu(a, 1);
        View bar = a.findViewById(R.id.download_delete_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(hasMenu(a, 2) && !hasMenu(a, 1));
        // Edit mode shows the delete bar, swaps menu item 1 for item 2 and shows the row check
        // boxes.
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.download_item_check).getVisibility());
        // With nothing selected, delete only shows a toast and opens no dialog.
        bar.performClick();
        assertEquals(context.getString(R.string.select_none), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Set<String> picked = new HashSet<>();
        // Rows 2 to 4 are selected by tapping them in edit mode; their names are kept so the
        // deletions can be checked by name.
        for (int i = 2; i <= 4; i++) {
            picked.add(text(row(a, i), R.id.download_item_name));
            row(a, i).performClick();
        }
        assertEquals(3, a.getSelectedCount());
        assertTrue(((CheckBox) row(a, 2).findViewById(R.id.download_item_check)).isChecked());
        bar.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        View content = dialog.getWindow().getDecorView();
        assertTrue(hasText(content, "Delete 3 selected tasks?"));
        // The dialog's own check box decides whether the files are deleted as well; clicking it
        // checks it.
        CheckBox deleteFile = (CheckBox) dialog.findViewById(android.R.id.checkbox);
        assertEquals(context.getString(R.string.manageapp_appdownload_deletefile), deleteFile.getText().toString());
        deleteFile.performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-looper tasks one at a time and stops as soon as the selection is cleared, so
        // the delete's later posts have not run yet.
        while (a.getSelectedCount() > 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Gives the background delete time to work while the main looper is not being run.
        Thread.sleep(300);
        // The confirm has started the delete; rows leave only on the main thread, where the list reads them.
        assertEquals(5, list(a).getAdapter().getCount());
        // Once the looper runs again, the three rows leave: the header and one task remain, the
        // database holds one record and the dialog has closed.
        waitUntil(() -> list(a).getAdapter().getCount() == 2 && DownloadDatabase.getAllTasks(context).size() == 1
                && !ShadowDialog.getLatestDialog().isShowing());
        for (String name : picked) {
            assertFalse(name, new File(dir, name).exists());
            assertNull(name, record(name));
        }
        assertEquals(View.GONE, bar.getVisibility());

        // Unchecked: the record goes, the file stays.
        String rest = text(row(a, 1), R.id.download_item_name);
        // Row 1 is the last remaining task; it is deleted with the dialog's check box left
        // unchecked.
        menu(a, 1);
        row(a, 1).performClick();
        bar.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> DownloadDatabase.getAllTasks(context).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(dir, rest).exists());
        // With no tasks left, the empty view is shown again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_empty_view).getVisibility());
    }

    @Test
    public void cancelBackAndHomeLeaveEditMode() throws Exception {
        stored("a.mp4", DownloadState.STATE_FINISH);
        DownloadManagerActivity a = open(new Intent());
        View bar = a.findViewById(R.id.download_delete_layout);
        // Item 2 cancels edit mode; back and the toolbar home button below leave edit mode too,
        // without finishing the screen.
        menu(a, 1);
        menu(a, 2);
        assertEquals(View.GONE, bar.getVisibility());
        menu(a, 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        menu(a, 1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void finishedDownloadNotificationOpensScreenAndBackGoesHome() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        DownloadHelper.addTask(context, task("n.mp4"), true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the completion notification; by then the finished file has also been passed to
        // the media scanner.
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "n.mp4").getPath()));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
        // The notification opens this screen with EXTRA_FROM_NOTIFICATION set to true.
        assertTrue(intent.getBooleanExtra(DownloadManagerActivity.EXTRA_FROM_NOTIFICATION, false));
        DownloadManagerActivity a = open(intent);
        // When the screen was opened from the notification, back finishes it and starts
        // MainActivity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
