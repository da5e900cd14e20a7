/*
 * Base activity that fixes the setup order for subclasses and passes the activity's lifecycle on
 * to listeners they supply. onCreate sets the layout from getLayoutId and passes any launch intent
 * to handleIntent. It then calls initViews, registerListeners and initData in that order, so
 * listener creation and data setup can rely on views already being found. Each later lifecycle
 * callback first calls the framework and then forwards the event to every stored listener.
 * onResume and onPause also report the session and the page, named by the concrete class, to
 * MobclickAgent.
 */
package com.calnodor.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import unnamed.LifecycleListener;
import unnamed.ListenerHost;

public abstract class AbsActivity extends FragmentActivity implements ListenerHost {

    /**
     * Held in a HashSet, so a listener given twice is called once, and the order in which
     * listeners are called is not fixed.
     */
    private Set<LifecycleListener> listeners = new HashSet<LifecycleListener>(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Intent intent = this.getIntent();
        if (intent != null) {
            this.handleIntent(intent);
        }

        initViews();
        registerListeners();
        initData();
    }

    protected void handleIntent(Intent intent) {

    }

    protected void initData() {

    }

    /**
     * A null array from createListeners means no listeners. Null entries are stored but skipped at
     * each dispatch.
     */
    private void registerListeners() {
        LifecycleListener[] ls = createListeners();
        if (ls == null) {
            return;
        }
        for (int i = 0; i < ls.length; i++) {
            listeners.add(ls[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getName());
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onDestroy();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getName());
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onPause();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onStart();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener lis : listeners) {
            if (lis != null) {
                lis.onStop();
            }
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Create the lifecycle listeners of this activity
     */
    protected abstract LifecycleListener[] createListeners();

}
