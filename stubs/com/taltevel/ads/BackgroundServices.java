// Stand-in for the ad network's background task queue (not served): a list of Checkables that is
// open or closed.
package com.taltevel.ads;

import android.content.Context;

import com.taltevel.Checkable;
import com.taltevel.TaskQueue;

import java.util.ArrayList;
import java.util.List;

public class BackgroundServices implements TaskQueue {
    private final List<Checkable> checkables = new ArrayList<Checkable>();
    private boolean running = false;

    public BackgroundServices(Context context) {
    }

    public static BackgroundServices createEmpty() {
        return new BackgroundServices(null);
    }

    @Override
    public synchronized void open() {
        running = true;
    }

    @Override
    public synchronized void register(Checkable checkable) {
        checkables.add(checkable);
    }

    @Override
    public synchronized void close() {
        running = false;
    }

    @Override
    public synchronized boolean unregister(Checkable checkable) {
        return checkables.remove(checkable);
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }
}
