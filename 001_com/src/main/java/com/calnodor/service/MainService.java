package com.calnodor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DownloadCore;
import unnamed.DownloadHelper;

/**
 * Keeps the download engine going while the app runs.
 */
public class MainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadCore.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DownloadHelper.stopAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
