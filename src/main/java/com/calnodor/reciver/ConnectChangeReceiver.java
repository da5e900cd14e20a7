/*
 * Keeps the active network type in a static field that other code reads, refreshed on each
 * connectivity broadcast or by a direct call to update. When Wi-Fi is the active network, it
 * collects the stored tasks that are paused with the wait-for-Wi-Fi child state and hands them to
 * the download engine in one call.
 */
package com.calnodor.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calnodor.download.ChildState;
import com.calnodor.download.DownloadState;

import java.util.ArrayList;
import java.util.List;

import unnamed.DownloadCore;
import unnamed.DownloadDatabase;
import unnamed.DownloadTask;

/**
 * Keeps the current network type (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, -1 none) and,
 * when Wi-Fi comes, hands the tasks waiting for Wi-Fi back to the download engine.
 */
public class ConnectChangeReceiver extends BroadcastReceiver {
    /**
     * Volatile, so a value written by update is seen by readers on any thread.
     */
    private static volatile int networkType = -1;

    public static int getNetworkType() {
        return networkType;
    }

    public static void update(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No manager, no active network or a network that is not connected all give -1; a
        // connected Wi-Fi network gives 1.
        networkType = info != null && info.isConnected() ? info.getType() : -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update(context);
        if (networkType != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        List<DownloadTask> waiting = new ArrayList<DownloadTask>();
        for (DownloadTask task : DownloadDatabase.getAllTasks(context)) {
            // Both checks must hold: tasks paused for any other reason stay paused.
            if (task.getState() == DownloadState.STATE_PAUSE
                    && ChildState.isChildState(task.getChildState(), ChildState.CHILD_PAUSE_WAIT_WIFI)) {
                waiting.add(task);
            }
        }
        // The engine is only created or called when there is at least one task to resume.
        if (!waiting.isEmpty()) {
            DownloadCore.getInstance(context).addTasks(waiting.toArray(new DownloadTask[waiting.size()]));
        }
    }
}
