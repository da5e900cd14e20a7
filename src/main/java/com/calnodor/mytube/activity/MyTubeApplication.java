/*
 * Keeps a static handle to the application object for code without a Context. At startup it
 * applies the saved language, initializes two SDKs, then finds out which of the app's processes it
 * runs in. It does this by finding its own pid in the running-process list. It starts the
 * main-process manager when that name equals the main process name, or the permanent-process
 * manager when the name ends in ":permanent". Any other process starts neither.
 */
package com.calnodor.mytube.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.kikimo.Oxygen;
import com.taltevel.qao.hotfix.VirgoQao;

import java.util.List;

import unnamed.LanguageManager;
import unnamed.MainProcessManager;
import unnamed.PermanentProcessManager;
import unnamed.ProcessUtil;

public class MyTubeApplication extends MultiDexApplication {
    private static MyTubeApplication instance = null;
    private boolean isMainProcess = false;
    private boolean isPermanentProcess = false;
    private boolean initialized = false;

    public MyTubeApplication() {
        // Set in the constructor, so getInstance already works before onCreate runs; each process
        // gets its own instance.
        instance = this;
    }

    public static MyTubeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LanguageManager.getInstance().applyCurrentLanguage(this);

        Oxygen.init(this, "YOUR_OXYGEN_APP_KEY");
        VirgoQao.init(this);
        int myPid = android.os.Process.myPid();
        String mainProcessName = ProcessUtil.getMainProcessName(this);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (myPid != info.pid) {  //判断当前进程信息是否属于本进程
                continue;
            }
            if (info.processName.equalsIgnoreCase(mainProcessName)) {
                isMainProcess = true;
                break;
            }
            if (info.processName.equalsIgnoreCase(mainProcessName + ":permanent")) {
                isPermanentProcess = true;
                break;
            }
        }
        if (isMainProcess) {
            MainProcessManager.getInstance().start();
        } else if (isPermanentProcess) {
            PermanentProcessManager.getInstance().start();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }
}
