/*
 * Checks that CommandService takes its start mode from the StartModeResolver registered with
 * ServiceLocator, falling back when the factory yields nothing, and that a boot-completed
 * broadcast reaches the intent handler, seen through the log.
 */
package com.taltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.taltevel.ads.ServiceLocator;
import com.taltevel.component.MlSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommandServiceTest {

    @Test
    public void startModeComesFromTheRegisteredResolver() {
        CommandService service = Robolectric.buildService(CommandService.class).create().get();
        // With the default registration, the resolver gives START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        // A factory that creates nothing makes the service fall back to START_NOT_STICKY.
        ServiceLocator.register(StartModeResolver.class, new ServiceFactory() {
            @Override
            public Object create(Class<?> serviceClass, Object[] args) {
                return null;
            }
        });
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 2));
        // Registration goes through a static call, so ServiceProvider is put back for tests that
        // follow.
        ServiceLocator.register(StartModeResolver.class, new ServiceProvider());
    }

    @Test
    public void bootCompletedReachesTheIntentHandler() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued main-looper work so the receiver has handled the broadcast before the
        // log is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(MlSetupTest.logged("ActionMonitor", "handleIntent " + Intent.ACTION_BOOT_COMPLETED));
    }
}
