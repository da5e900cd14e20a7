/*
 * Fragment counterpart of the activity base: after each framework lifecycle callback it forwards
 * the same event to the listeners in its set, skipping nulls. onResume and onPause also mark the
 * start and end of a MobclickAgent page named by the concrete fragment class, without the session
 * calls that the activity base makes.
 */
package com.calnodor.interfaces;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import unnamed.LifecycleListener;

public abstract class AbsFragment extends Fragment {

    /**
     * A HashSet, so each listener appears once and listeners are called in no fixed order.
     */
    private Set<LifecycleListener> listeners = new HashSet<LifecycleListener>(1);

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(this.getClass().getName());
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onPause();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onStop();
            }
        }
    }
}
