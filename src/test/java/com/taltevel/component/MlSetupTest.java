/*
 * Tests MlSetup's one-time setup and its wakeup handling under Robolectric, reading every result
 * back from the log shadow. The test first clears MlSetup's static instance by reflection. A
 * wakeup before setup should log INVALID. Only the first of two setup calls should take effect. A
 * wakeup after setup should start the splash monitor, open the shared task queue and pass the
 * intent to the action monitor.
 */
package com.taltevel.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.taltevel.TaskQueue;
import com.taltevel.ads.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MlSetupTest {

    @Test
    public void setupOnceThenWakeupRunsComponentsQueueAndHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start has set it up already: go back to the state before setup
        Field instance = MlSetup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes null as its target, so this clears MlSetup.instance itself.
        instance.set(null, null);
        MlSetup.handleWakeup(app, new Intent("w"));
        assertTrue(logged("AppLog", "ML WAKEUP : INVALID"));

        MlSetup.setup("K1", "K2", "K3");
        // The second call uses different keys, so its log line tells whether setup ran twice.
        MlSetup.setup("X1", "X2", "X3");
        assertTrue(logged("AppLog", "ML SETUP : K1/K2/K3"));
        assertFalse(logged("AppLog", "ML SETUP : X1/X2/X3"));

        TaskQueue queue = ServiceLocator.get(TaskQueue.class, app);
        // The queue comes from ServiceLocator before the wakeup, so this checks that it stays
        // closed until handleWakeup opens it.
        assertFalse(queue.isRunning());
        Intent wake = new Intent("wake");
        MlSetup.handleWakeup(app, wake);
        assertTrue(logged("SplashMonitor", "start"));
        assertTrue(queue.isRunning());
        assertTrue(logged("ActionMonitor", "handleIntent wake"));
    }

    /**
     * Matches by prefix, so a message with more text after the prefix still counts; a tag with no
     * entries gives false.
     */
    public static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
