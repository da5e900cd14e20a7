/*
 * Checks that application startup depends on the process it runs in. The main process registers
 * its services with ServiceLocator and starts CommandService; another named process starts
 * nothing; the permanent process starts core, a sticky CommandService and an alarm. startIn()
 * recreates an application in a chosen process by faking the running-process list, so the same
 * startup code runs again under each name.
 */
package com.calnodor.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.taltevel.Capability;
import com.taltevel.CommandService;
import com.taltevel.StartModeResolver;
import com.taltevel.TaskQueue;
import com.taltevel.ads.AdsClient;
import com.taltevel.ads.BackgroundServices;
import com.taltevel.ads.MlService;
import com.taltevel.ads.ServiceLocator;
import com.taltevel.ads.SplashMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

import be.belveria.zz.core;
import unnamed.MessageBus;
import unnamed.MessageSender;
import unnamed.ProcessUtil;

@RunWith(RobolectricTestRunner.class)
public class MyTubeApplicationTest {

    @Test
    public void mainProcessRegistersServicesSetsUpMlAndStartsCommandService() {
        Application app = RuntimeEnvironment.getApplication();
        // The application the test runner builds runs in the main process, whose name is the
        // package name.
        assertEquals("com.calnodor", ProcessUtil.getMainProcessName(app));
        assertEquals(CommandService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // ServiceProvider's services, and the ones MlSetup's and CoreComponent's factories make
        assertTrue(ServiceLocator.get(MessageSender.class, app) instanceof MessageBus);
        assertTrue(ServiceLocator.get(MlService.class, app) instanceof SplashMonitor);
        assertTrue(ServiceLocator.get(Capability.class, app) instanceof AdsClient);
        assertTrue(ServiceLocator.get(TaskQueue.class, app) instanceof BackgroundServices);
    }

    @Test
    public void permanentProcessStartsThePacemakerAndOtherProcessesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the recorded starts means a null next service below can only mean the second
        // process started none.
        shadowOf(app).clearStartedServices();
        startIn("com.calnodor:other");
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(core.getInstance().isRunning());

        // a fresh ":permanent" process: no factory yet
        ServiceLocator.setDefaultFactory(null);
        // Reaches the static factories map by reflection to remove the resolver's entry.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ServiceLocator.class, "factories").remove(StartModeResolver.class);
        startIn("com.calnodor:permanent");
        assertTrue(core.getInstance().isRunning());
        // A freshly created CommandService returns START_STICKY, asking the system to restart it
        // after its process is killed.
        assertEquals(Service.START_STICKY, Robolectric.buildService(CommandService.class).create().get()
                .onStartCommand(new Intent(), 0, 1));
        assertEquals(CommandService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm());
    }

    private static void startIn(String processName) {
        Application app = RuntimeEnvironment.getApplication();
        // A single process entry carrying this test's pid makes the process-name lookup resolve to
        // the given name.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = processName;
        info.pid = Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        // A new application object is attached to the existing base context and created, repeating
        // startup without a new sandbox.
        MyTubeApplication other = new MyTubeApplication();
        other.attachBaseContext(app.getBaseContext());
        other.onCreate();
    }
}
