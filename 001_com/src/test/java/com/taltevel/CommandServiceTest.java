package com.taltevel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.taltevel.ads.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MessageSender;

@RunWith(RobolectricTestRunner.class)
public class CommandServiceTest {

    @Test
    public void startModeComesFromTheRegisteredResolver() {
        CommandService service = Robolectric.buildService(CommandService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        ServiceLocator.register(StartModeResolver.class, new ServiceFactory() {
            @Override
            public Object create(Class<?> serviceClass, Object[] args) {
                return null;
            }
        });
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 2));
        ServiceLocator.register(StartModeResolver.class, new ServiceProvider());
    }

    @Test
    public void bootCompletedReachesTheIntentHandler() {
        Application app = RuntimeEnvironment.getApplication();
        final Object[] got = new Object[1];
        ServiceLocator.get(MessageSender.class, app).addReceiver(Intent.ACTION_BOOT_COMPLETED,
                new MessageSender.Receiver() {
                    @Override
                    public void onMessage(String name, Object data) {
                        got[0] = data;
                    }
                });
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_BOOT_COMPLETED, ((Intent) got[0]).getAction());
    }
}
