/*
 * Checks that ServiceLocator creates each service once per class and returns null for a class it
 * cannot make. It also checks that ServiceProvider builds every listed service when given the
 * application, and it tests ServiceProvider's static value converters and slash-path JSON helpers.
 */
package com.taltevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taltevel.EventSink;
import com.taltevel.IntentHandler;
import com.taltevel.PreferenceStore;
import com.taltevel.RemoteConfig;
import com.taltevel.ServiceProvider;
import com.taltevel.StartModeResolver;
import com.taltevel.TaskQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MessageSender;
import unnamed.PrefsStore;
import unnamed.TaskSubmitter;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Test
    public void locatorMakesEachServiceOnceAndProviderMakesEachService() {
        Application app = RuntimeEnvironment.getApplication();
        // Two lookups of the same class give the same instance.
        assertSame(ServiceLocator.get(PrefsStore.class, app), ServiceLocator.get(PrefsStore.class, app));
        // A class with no known service gives null rather than an exception.
        assertNull(ServiceLocator.get(String.class, app));
        ServiceProvider provider = new ServiceProvider();
        // An argument that is not a Context gives null.
        assertNull(provider.create(PrefsStore.class, new Object[] { "no context" }));
        for (Class<?> cls : new Class<?>[] { RemoteConfig.class, PreferenceStore.class, EventSink.class,
                IntentHandler.class, StartModeResolver.class, TaskQueue.class, MessageSender.class,
                TaskSubmitter.class, PrefsStore.class }) {
            // Each class gets the application as its single argument and yields an instance of
            // itself.
            assertTrue(cls.isInstance(provider.create(cls, new Object[] { app })));
        }
    }

    @Test
    public void convertersAndJsonHelpersFollowTheirComments() {
        // "1" gives true and 0.5 gives false, while unrecognized text such as "yes" gives null
        // rather than false.
        assertEquals(Boolean.TRUE, ServiceProvider.toBoolean("1"));
        assertEquals(Boolean.FALSE, ServiceProvider.toBoolean(0.5));
        assertNull(ServiceProvider.toBoolean("yes"));
        // The double 2.9 is truncated to 2, not rounded.
        assertEquals(Integer.valueOf(2), ServiceProvider.toInteger(2.9));
        assertEquals(Long.valueOf(12), ServiceProvider.toLong("12"));
        assertEquals(Double.valueOf(1.5), ServiceProvider.toDouble(1.5f));
        assertNull(ServiceProvider.toText(null));

        // Keys joined by "/" walk nested objects, so "a/b" reads b inside a.
        JSONObject json = ServiceProvider.parseObject("{\"a\":{\"b\":\"3\",\"n\":null},\"t\":\"true\"}");
        // The string "3" is converted to the int 3.
        assertEquals(Integer.valueOf(3), ServiceProvider.optInt(json, "a/b", 9));
        // A missing key gives the default, 9.
        assertEquals(Integer.valueOf(9), ServiceProvider.optInt(json, "a/c", 9));
        // A JSON null comes back as the text "null", not the default.
        assertEquals("null", ServiceProvider.optString(json, "a/n", "d"));
        assertTrue(ServiceProvider.optBoolean(json, "t", false));
        assertFalse(ServiceProvider.optBoolean(json, "a/x", false));
        assertTrue(ServiceProvider.optBoolean(json, "a/n", true));
        // A top-level array is not an object, so parsing gives null.
        assertNull(ServiceProvider.parseObject("[1]"));
    }
}
