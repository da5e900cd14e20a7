/*
 * Drives a real MainActivity through the home screen's jobs: the site grid, search, the drawer,
 * the download badge, back handling, the first-launch dialog and the ad banner. Helpers settle
 * asynchronous work before assertions: start() idles the main looper, settleEngine() flushes the
 * download engine's notify thread, and settleDrawer() forces draws so the drawer's slide
 * completes. Started activities are read back in order with next(), and ad and analytics calls are
 * checked through ShadowLog.
 */
package com.calnodor.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.calnodor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import unnamed.DownloadCore;
import unnamed.DownloadTask;
import unnamed.StartupDialogPolicy;

/** The home screen's jobs, driven through MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * idleMainLooper() with no duration runs only work already due, so anything posted with a
     * delay, such as the 300 ms startup dialog, is still pending when this returns.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the engine's notify thread flush (it waits up to 800 ms) and the badge update run. */
    private static void settleEngine() {
        // One second covers the notify thread's wait of up to 800 ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each live looper whose thread is named notifyThread is idled so its queued notifications
        // are handled; the final main-looper idle then runs the badge update they post.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("notifyThread".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the drawer's slide finish: it moves only when drawn. */
    private static void settleDrawer(MainActivity activity) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor into a bitmap of its own size lets the drawer advance its slide; the
        // decor must already have a size, since createBitmap throws for a zero width or height.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call removes and returns the oldest activity intent still recorded, or null when none
     * is left, so tests must read intents in start order.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, which
     * makes this throw; the positions used here, 0, 8 and 14, are bound after start().
     */
    private static View cell(MainActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.bookmark_rv);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsFifteenSitesAndOpensTheTappedOne() {
        MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.bookmark_rv);
        // Fifteen sites in five columns fill three rows, so position 14 is the last cell.
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(15, grid.getAdapter().getItemCount());
        View last = cell(activity, 14);
        assertEquals("XHamster", ((TextView) last.findViewById(R.id.site_name)).getText().toString());
        assertNotNull(((ImageView) last.findViewById(R.id.site_icon)).getDrawable());

        // The interstitial check below is negative here so that the later positive check can only
        // come from the click on position 8.
        cell(activity, 0).performClick();
        Intent intent = next(activity);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://m.youtube.com", intent.getStringExtra("url"));
        assertTrue(logged("MobclickAgent", "EnterSite {name=Youtube}"));
        assertFalse(logged("AppLovin", "interstitial shown"));

        // An adult site gets the loaded interstitial before the browser opens.
        cell(activity, 8).performClick();
        assertTrue(logged("AppLovin", "interstitial shown"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both the dialog and this browser start come from the one click on position 8; next()
        // returns it because the first browser intent was already consumed above.
        assertEquals("https://xvideos.com", next(activity).getStringExtra("url"));
    }

    @Test
    public void searchOpensYoutubeResultsAndBackReturnsToTheGrid() {
        MainActivity activity = start();
        View normal = activity.findViewById(R.id.nomal_layout_rl);
        View search = activity.findViewById(R.id.search_rl);
        EditText edit = activity.findViewById(R.id.search_edt);

        // Tapping the search bar swaps the normal header for the search header.
        activity.findViewById(R.id.search_ll).performClick();
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.VISIBLE, search.getVisibility());

        edit.setText("cat videos");
        // The IME search action builds a results address from the text, encoding the space in cat
        // videos as +.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://m.youtube.com/results?search_query=cat+videos",
                next(activity).getStringExtra("url"));

        activity.findViewById(R.id.search_del_btn).performClick();
        assertEquals("", edit.getText().toString());

        activity.findViewById(R.id.menu_back).performClick();
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void drawerEntriesOpenTheirTargetsAndCloseTheDrawer() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View sliding = activity.findViewById(R.id.sliding_sl);
        // Entries are clicked in this order, so started[i] lines up with entries[i] in the checks
        // below.
        int[] entries = {R.id.menu_item_myvideo, R.id.menu_item_setting, R.id.menu_item_feedback,
                R.id.menu_item_share, R.id.menu_item_games, R.id.menu_item_star, R.id.header_ll, R.id.web_tv};
        // Two toggles of the menu icon first prove it opens and closes the drawer before the
        // entries are tried.
        activity.findViewById(R.id.menu_iv).performClick();
        settleDrawer(activity);
        assertTrue(drawer.isDrawerOpen(sliding));
        activity.findViewById(R.id.menu_iv).performClick();
        settleDrawer(activity);
        assertFalse(drawer.isDrawerOpen(sliding));
        Intent[] started = new Intent[entries.length];
        // Each entry needs the drawer reopened first, since every click on an entry is expected to
        // close it.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(R.id.menu_iv).performClick();
            settleDrawer(activity);
            assertTrue(drawer.isDrawerOpen(sliding));
            activity.findViewById(entries[i]).performClick();
            settleDrawer(activity);
            assertFalse(drawer.isDrawerOpen(sliding));
            started[i] = next(activity);
        }
        assertEquals(MyVideoActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), started[1].getComponent().getClassName());
        assertEquals(Intent.ACTION_SENDTO, started[2].getAction());
        assertEquals("mailto:feedback@mail.example", started[2].getDataString());
        assertEquals(Intent.ACTION_SEND, started[3].getAction());
        assertEquals(activity.getString(R.string.share_mytube), started[3].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://www.app-site.example/games", started[4].getDataString());
        // No Facebook app here: the home screen (single top) gets the page and opens it in the browser.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                activity.getPackageManager().getActivityInfo(started[5].getComponent(), 0).launchMode);
        // Delivering the intent through onNewIntent matches how a single-top activity already on
        // top receives it; the activity then starts the browser with the page address.
        activity.onNewIntent(started[5]);
        Intent browser = next(activity);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.facebook.com/examplepage/", browser.getStringExtra("url"));
        assertEquals("http://www.app-site.example", started[6].getDataString());
        assertEquals("http://www.app-site.example", started[7].getDataString());
    }

    @Test
    public void badgeFollowsTheDownloadCounter() {
        MainActivity activity = start();
        TextView badge = activity.findViewById(R.id.download_num_tv);
        assertEquals(View.GONE, badge.getVisibility());

        DownloadCore core = DownloadCore.getInstance(activity);
        // With the engine paused the added task is still counted, so the badge reads 1.
        core.setPaused(true);
        DownloadTask task = new DownloadTask("http://127.0.0.1:9/a.mp4",
                activity.getFilesDir().getPath(), "a.mp4", "a");
        core.addTask(activity, task, true, false);
        settleEngine();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // Deleting the only task brings the counter to zero, which hides the badge rather than
        // showing 0.
        core.deleteTasks(activity, new DownloadTask[]{task});
        settleEngine();
        assertEquals(View.GONE, badge.getVisibility());
        core.stopAll();
    }

    @Test
    public void firstBackShowsToastSecondCloses() {
        MainActivity activity = start();
        // The first press only shows the toast; idling runs any posted work before the toast text
        // is read.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.exit_double_time), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupDialogOpensAfter300msOnFirstLaunchOnly() {
        // The first-launch flag is set before the activity starts, and showing the dialog clears
        // it.
        assertTrue(StartupDialogPolicy.shouldShow(RuntimeEnvironment.getApplication()));
        start();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(StartupDialogPolicy.shouldShow(RuntimeEnvironment.getApplication()));

        // A second start after the flag is cleared posts no new dialog, so one second later the
        // latest dialog is still the first one.
        start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerIsInTheLayoutAndLoads() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.ad_banner) instanceof AppLovinAdView);
        assertTrue(logged("AppLovin", "banner loaded"));
    }
}
