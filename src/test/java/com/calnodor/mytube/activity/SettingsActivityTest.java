/*
 * Drives the settings screen: its texts, the download-task count, the Wi-Fi-only switch, clearing
 * the cache, choosing a language and checking for updates. Each test gets a fresh activity from
 * the field initialisers, since JUnit makes a new test instance per test method. Stored values are
 * read back from the SETTING_PRE preferences, and the update check reaches an UpdateServer through
 * the channel.url.ud system property, which is cleared after each test.
 */
package com.calnodor.mytube.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calnodor.R;
import com.calnodor.language.LanguageActivity;
import com.calnodor.view.SuccessTickView;
import com.taltevel.qao.hotfix.upgrade.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.DownloadCore;
import unnamed.DownloadHelper;
import unnamed.NetworkSettings;
import unnamed.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * setup() runs the activity up to resumed and visible; the controller is kept so tests can
     * pause and resume the same activity.
     */
    private ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    private SettingsActivity activity = controller.get();

    @After
    public void tearDown() {
        // The property is global to the JVM, so it is cleared to keep one test's server address
        // out of others.
        System.clearProperty("channel.url.ud");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int stored(SettingsStore.Prefs pref) {
        return SettingsStore.getInt(app, "SETTING_PRE", pref.key, pref.defaultValue.intValue());
    }

    private int switchImage() {
        // Returns the drawable resource the switch background was created from, which tells the on
        // image from the off image.
        return shadowOf(activity.findViewById(R.id.setting_wifi_switch).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithTextsVersionAndBack() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getTitle().toString());
        assertEquals("Language", text(R.id.settings_change_language_title));
        assertEquals("English", text(R.id.settings_change_language_message));
        assertEquals("Download tasks", text(R.id.setting_down_tasknum_title));
        assertEquals("Wi-Fi only", text(R.id.settings_wifi_title));
        assertEquals("Clear cache", text(R.id.settings_clean_cache_title));
        assertEquals("Check for updates", text(R.id.settings_check_update_title));
        assertEquals("Current version: 1.0", text(R.id.settings_check_update_message));
        // Clicks every ImageButton child of the toolbar, which includes the navigation button;
        // that click is expected to finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void taskNumberStaysWithinOneToFourAndIsApplied() {
        DownloadHelper.stopAll();
        DownloadCore core = DownloadCore.getInstance(app);
        View add = activity.findViewById(R.id.setting_add_btn);
        View del = activity.findViewById(R.id.setting_del_btn);
        // Five clicks are more than the three steps needed to reach either end of the 1 to 4 range
        // from any start, so the cap is reached whatever value was stored.
        for (int i = 0; i < 5; i++) {
            add.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("4", text(R.id.setting_task_tv));
        assertFalse(add.isEnabled());
        assertEquals(4, stored(SettingsStore.Prefs.MAX_DOWNLOAD_COUNT));
        // The new limit is pushed to the running task manager too, read here through its maxActive
        // field.
        assertEquals(4, (int) ReflectionHelpers.getField(core.getTaskManager(), "maxActive"));
        for (int i = 0; i < 5; i++) {
            del.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(R.id.setting_task_tv));
        assertFalse(del.isEnabled());
        assertTrue(add.isEnabled());
        assertEquals(1, stored(SettingsStore.Prefs.MAX_DOWNLOAD_COUNT));
        assertEquals(1, (int) ReflectionHelpers.getField(core.getTaskManager(), "maxActive"));
        DownloadHelper.stopAll();
    }

    @Test
    public void wifiOnlySwitchFlipsAndHoldsAfterRestart() {
        assertEquals(R.drawable.tube_setting_button_close, switchImage());
        activity.findViewById(R.id.setting_wifi_switch).performClick();
        assertEquals(R.drawable.tube_setting_button_open, switchImage());
        // Turning the switch on stores 2 for the network mode; turning it off below stores 0.
        assertEquals(2, stored(SettingsStore.Prefs.NETWORK_MODE));

        // Clearing the singleton makes the next activity read the setting back from storage
        // instead of from memory.
        ReflectionHelpers.setStaticField(NetworkSettings.class, "instance", null); // a new process
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.drawable.tube_setting_button_open, switchImage());
        activity.findViewById(R.id.setting_wifi_switch).performClick();
        assertEquals(R.drawable.tube_setting_button_close, switchImage());
        assertEquals(0, stored(SettingsStore.Prefs.NETWORK_MODE));
    }

    @Test
    public void clearCacheDeletesWebViewDatabasesAndOldFilesAndShowsTick() throws Exception {
        app.openOrCreateDatabase("webview.db", 0, null).close();
        File old = new File(app.getCacheDir(), "old");
        // The old file is dated ten days back (10 * 86400000 ms); the fresh one keeps the current
        // time, so only the old one should be removed.
        assertTrue(old.createNewFile() && old.setLastModified(System.currentTimeMillis() - 10 * 86400000L));
        File fresh = new File(app.getCacheDir(), "fresh");
        assertTrue(fresh.createNewFile());

        activity.findViewById(R.id.settings_clean_cache_ll).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertFalse(app.getDatabasePath("webview.db").exists());
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(ShadowToast.getLatestToast().getView().findViewById(R.id.success_tick) instanceof SuccessTickView);
    }

    @Test
    public void languageChoiceIsStoredAppliedShownAndReappliedAtStart() {
        activity.findViewById(R.id.settings_change_language_ll).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());
        LanguageActivity languageActivity = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ListView list = (ListView) languageActivity.findViewById(R.id.mLanguageList);
        // The language list has ten entries; row 1 is read through the adapter's getView without
        // the list being laid out.
        assertEquals(10, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
        assertEquals("Русский", row.getText().toString());

        // Arabic is a right-to-left language, so the layout direction flips as well as the locale.
        list.performItemClick(null, 5, 5); // Arabic
        assertTrue(languageActivity.isFinishing());
        assertEquals("ar", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, app.getResources().getConfiguration().getLayoutDirection());
        controller.pause().resume();
        assertEquals("العربية", text(R.id.settings_change_language_message));

        // Next start: a fresh process has the device language until the app applies the choice.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Resetting the qualifiers puts the configuration back to US English, so the later ar
        // locale can only come from the stored choice applied in onCreate.
        app.onCreate();
        assertEquals("ar", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void eachLanguageTranslatesSettingsAndEnglishTurnsBack() {
        String[] titles = {"Language", "Язык", "Idioma", "Bahasa", "Idioma", "اللغة", "ภาษา", "زبان", "Langue", "Bahasa"};
        // i % 10 picks positions 1 to 9 and then 0, so the loop ends by choosing the entry whose
        // title is the English one.
        for (int i = 1; i <= 10; i++) {
            activity.findViewById(R.id.settings_change_language_ll).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ListView list = (ListView) Robolectric.buildActivity(LanguageActivity.class, intent).setup().get().findViewById(R.id.mLanguageList);
            list.performItemClick(null, i % 10, i % 10);
            controller.pause().resume();
            assertEquals(titles[i % 10], text(R.id.settings_change_language_title));
        }
    }

    @Test
    public void checkUpdateOffersNewerSaysUpToDateOrFailed() throws Exception {
        // The first server offers version 2.0, newer than the installed 1.0, so the check shows a
        // dialog naming it.
        UpdateServer server = UpdateServer.start(2, "2.0");
        System.setProperty("channel.url.ud", server.getUrl());
        activity.findViewById(R.id.settings_check_update_ll).performClick();
        Dialog dialog = awaitDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("2.0"));
        server.stop();

        server = UpdateServer.start(1, "1.0");
        System.setProperty("channel.url.ud", server.getUrl());
        activity.findViewById(R.id.settings_check_update_ll).performClick();
        assertEquals("You have the latest version", awaitToast());
        server.stop();

        // awaitToast() stops as soon as any toast exists, so the earlier toast is cleared first;
        // the property still points at the stopped server, so this check fails.
        ShadowToast.reset();
        activity.findViewById(R.id.settings_check_update_ll).performClick();
        assertEquals("Could not check for updates", awaitToast());
    }

    private Dialog awaitDialog() throws InterruptedException {
        // Sleeps in real time between idles, giving work outside the main looper time to finish
        // and post its result; it gives up after 200 × 50 ms, 10 seconds, and then returns
        // whatever is latest, possibly null.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog();
    }

    private String awaitToast() throws InterruptedException {
        // Waits up to 400 × 50 ms, 20 seconds, the same way.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
