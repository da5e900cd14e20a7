/*
 * Runs a minimal AbsActivity subclass through its whole lifecycle under Robolectric. It checks
 * that the listener the subclass supplies gets each callback once and in order, even though the
 * listener array also holds a null entry. It also checks that the activity and a fragment added in
 * initData both log onPageStart and onPageEnd under the MobclickAgent tag. The static calls list
 * collects the callback names and is cleared before the run.
 */
package com.calnodor.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnodor.mytube.activity.MainTubeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.LifecycleListener;

@RunWith(RobolectricTestRunner.class)
public class AbsActivityTest {

    /**
     * Static so that Recorder instances created inside the activity can write to it without a
     * reference to the test.
     */
    static final List<String> calls = new ArrayList<String>();

    static class Recorder implements LifecycleListener {
        final String who;

        Recorder(String who) {
            this.who = who;
        }

        public void onStart() { calls.add(who + " start"); }
        public void onResume() { calls.add(who + " resume"); }
        public void onPause() { calls.add(who + " pause"); }
        public void onStop() { calls.add(who + " stop"); }
        public void onDestroy() { calls.add(who + " destroy"); }
    }

    public static class Screen extends AbsActivity {
        protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        protected void initViews() { }
        /**
         * The null second entry must be skipped by AbsActivity; only "a" may appear in calls.
         */
        protected LifecycleListener[] createListeners() { return new LifecycleListener[] { new Recorder("a"), null }; }
        protected void initData() {
            // commitNow adds the fragment synchronously, so it is attached before the activity is
            // paused and its page events are logged.
            getSupportFragmentManager().beginTransaction().add(new Part(), "part").commitNow();
        }
    }

    public static class Part extends AbsFragment {
    }

    @Test
    public void lifecycleCallsReachTheListenersAndPagesAreReported() {
        calls.clear();
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        controller.pause().stop().destroy();
        // setup() drives create, start and resume; the explicit pause, stop and destroy follow.
        // Comparing the exact string checks both the order and that no callback runs twice.
        assertEquals("[a start, a resume, a pause, a stop, a destroy]", calls.toString());
        String log = ShadowLog.getLogsForTag("MobclickAgent").toString();
        for (String page : new String[] { Screen.class.getName(), Part.class.getName() }) {
            assertTrue(log.contains("onPageStart " + page) && log.contains("onPageEnd " + page));
        }
        // Also pins MainTubeFragment to the AbsFragment base class.
        assertTrue(AbsFragment.class.isAssignableFrom(MainTubeFragment.class));
    }
}
