// Stand-in for the ad SDK's alarm helper (not served): schedules a repeating broadcast to a receiver.
package com.taltevel.ads.internal.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmConstants {
    public static final long DEFAULT_INTERVAL = AlarmManager.INTERVAL_HOUR;

    public static void scheduleReceiver(Context context, Class<?> receiver, long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pi);
    }
}
