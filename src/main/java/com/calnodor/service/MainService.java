package com.calnodor.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.calnodor.reciver.ConnectChangeReceiver;

import unnamed.DownloadCore;
import unnamed.DownloadHelper;

/**
 * Keeps the download engine going while the app runs.
 */
public class MainService extends Service {
    // Since Android 7 the manifest receiver gets no connectivity broadcasts, so it is also
    // registered here while the service runs.
    private final ConnectChangeReceiver connectReceiver = new ConnectChangeReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadCore.getInstance(this);
        registerReceiver(connectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectReceiver);
        DownloadHelper.stopAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
