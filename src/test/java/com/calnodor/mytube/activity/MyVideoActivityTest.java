/*
 * Tests the video library screen against a temporary video folder: which files are listed, the
 * loading spinner, the media store, sorting, playback, and deleting in edit mode. setUp() points
 * the folder at a fresh temp directory and routes every AsyncTask body into a pending list, so no
 * background work runs until runTasks() drains it on the test thread. video() creates files with a
 * chosen size, modification time and duration, and open() builds the activity and runs its scan
 * before rows are read.
 */
package com.calnodor.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calnodor.R;
import com.calnodor.entity.MediaFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import unnamed.AppPaths;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The tasks' background work, run by runTasks() on the test thread. */
    private final List<Runnable> pending = new ArrayList<>();
    private MyVideoActivity activity;
    private ListView list;

    /**
     * Captured at construction, before setUp() changes the static path, so the after-method can
     * put it back; without that later tests would inherit a deleted temp folder.
     */
    private final String defaultVideoDirectory = AppPaths.videoDirectory;

    @After
    public void restoreVideoDirectory() {
        AppPaths.videoDirectory = defaultVideoDirectory;
    }

    @Before
    public void setUp() throws IOException {
        AppPaths.videoDirectory = tmp.newFolder("Video").getPath();
        // Queueing instead of executing lets a test see the state before loading ends, such as the
        // spinner still showing.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                pending.add(command);
            }
        });
    }

    private File video(String name, int size, long modified, String durationMs) throws IOException {
        File file = new File(AppPaths.videoDirectory, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        file.setLastModified(modified);
        // Duration metadata is registered by absolute path; passing null leaves the file with no
        // duration.
        if (durationMs != null) ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return file;
    }

    private void runTasks() {
        ShadowLooper.idleMainLooper();
        // Runs queued work in order, idling the main looper after each so results posted back are
        // handled; work queued by a finished task is picked up by the same loop.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    private void open() {
        activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.my_videos_list);
        runTasks();
    }

    private String row(int i) {
        return ((MediaFileInfo) list.getAdapter().getItem(i)).fileName;
    }

    private String rowText(int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        // 100 ms of main-looper time lets posted work run before the toolbar menu is searched.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsVideoFolderWithSpinnerThenRows() throws IOException {
        // Only clip.mp4 should survive: the others are empty, have a .tmp, .json or .uuid
        // extension or none, or lack a duration.
        video("clip.mp4", 2048, 1500000000000L, "95000");
        video("empty.mp4", 0, 0, "1000");
        video("part.tmp", 10, 0, "1000");
        video("info.json", 10, 0, "1000");
        video("id.uuid", 10, 0, "1000");
        video("noext", 10, 0, "1000");
        video("broken.mp4", 10, 0, null);
        activity = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // The spinner is already showing before any queued scan runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        list = (ListView) activity.findViewById(R.id.my_videos_list);
        runTasks();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("clip.mp4", rowText(0, R.id.myvideo_item_name));
        // 95000 ms is 95 s, shown as 1:35.
        assertEquals("1:35", rowText(0, R.id.myvideo_item_duration));
        assertTrue(rowText(0, R.id.myvideo_item_size).startsWith("2"));
        // Only a prefix of the date is checked, leaving room for the time zone to move the day.
        assertTrue(rowText(0, R.id.myvideo_item_date).startsWith("2017-07-1"));
        assertEquals(View.GONE, activity.findViewById(R.id.myvideo_empty_view).getVisibility());
    }

    @Test
    public void closingWhileLoadingDropsSpinnerAndScan() throws IOException {
        video("clip.mp4", 10, 1000, "1000");
        // The activity is destroyed before its queued scan runs; the spinner must be gone and the
        // scan, run afterwards, must not fill the list.
        activity = Robolectric.buildActivity(MyVideoActivity.class).setup().pause().stop().destroy().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        list = (ListView) activity.findViewById(R.id.my_videos_list);
        runTasks();
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * Serves the static rows for every query, whatever the URI or selection; registered under the
     * media authority it answers media-store queries.
     */
    public static class FakeMediaProvider extends ContentProvider {
        static MatrixCursor rows;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsMediaStoreRowsWhoseFileExists() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File kept = video("kept.mp4", 10, 1000, "5000");
        File noDuration = video("nodur.mp4", 10, 1000, null);
        FakeMediaProvider.rows = new MatrixCursor(new String[]{"_id", "_data", "_size", "date_modified"});
        // Of the three rows only kept.mp4 both exists and has a duration; gone.mp4 has no file and
        // nodur.mp4 no metadata. kept.mp4 is also in the video folder, yet one row is expected.
        FakeMediaProvider.rows.addRow(new Object[]{1, kept.getPath(), 10, 1});
        FakeMediaProvider.rows.addRow(new Object[]{2, AppPaths.videoDirectory + "/gone.mp4", 10, 1});
        FakeMediaProvider.rows.addRow(new Object[]{3, noDuration.getPath(), 10, 1});
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        open();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("kept.mp4", rowText(0, R.id.myvideo_item_name));
        // 5000 ms is shown as 0:05.
        assertEquals("0:05", rowText(0, R.id.myvideo_item_duration));
    }

    @Test
    public void noVideosShowsEmptyViewWhoseButtonOpensMain() {
        open();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myvideo_empty_view).getVisibility());
        activity.findViewById(R.id.myvideo_discover_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortMenuOrdersByTimeNameAndSize() throws IOException {
        // Times, sizes and names make the orders checkable: newest first gives b, C, a (3000000,
        // 2000000, 1000000), name order ignoring case gives a, b, C, since case-sensitive order
        // would put C first, and largest first gives b, C, a (300, 200, 100 bytes).
        video("b.mp4", 300, 3000000, "1000");
        video("a.mp4", 100, 1000000, "1000");
        video("C.mp4", 200, 2000000, "1000");
        open();
        menu(22);
        assertEquals("b.mp4 C.mp4 a.mp4", row(0) + " " + row(1) + " " + row(2));
        menu(21);
        assertEquals("a.mp4 b.mp4 C.mp4", row(0) + " " + row(1) + " " + row(2));
        menu(23);
        assertEquals("b.mp4 C.mp4 a.mp4", row(0) + " " + row(1) + " " + row(2));
    }

    @Test
    public void tapPlaysFileFullScreen() throws IOException {
        File file = video("clip.mp4", 10, 1000, "1000");
        open();
        // Clicking a row starts the player with the file; building the player from that intent
        // checks the path reaches the VideoView and the window is full screen.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.mVedioView1);
        assertEquals(file.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void longPressEditModeDeletesTickedFiles() throws IOException {
        File a = video("a.mp4", 10, 1000, "1000");
        File b = video("b.mp4", 10, 1000, "1000");
        open();
        View deleteBar = activity.findViewById(R.id.myvideo_delete_layout);
        // The long-click listener is called directly on the first row to enter edit mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.myvideo_item_check).getVisibility());

        // With nothing ticked the delete bar only shows a toast and deletes nothing.
        deleteBar.performClick();
        assertEquals(activity.getString(R.string.select_none), ShadowToast.getTextOfLatestToast());

        // Both files share size and time, so their row order is not fixed; the index of a.mp4 is
        // looked up first.
        int ia = "a.mp4".equals(row(0)) ? 0 : 1;
        list.getChildAt(ia).findViewById(R.id.myvideo_item_check).performClick();
        deleteBar.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.video_delete_file), shadowOf(dialog).getMessage().toString());
        // runTasks() then runs any queued work before the file and list are checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();

        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("b.mp4", row(0));
        assertEquals(View.GONE, deleteBar.getVisibility());

        // Edit mode is left two other ways: back, which does not finish the activity, and the
        // toolbar item with id 12.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        activity.onBackPressed();
        assertEquals(View.GONE, deleteBar.getVisibility());
        assertFalse(activity.isFinishing());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        menu(12);
        assertEquals(View.GONE, deleteBar.getVisibility());
    }
}
