/*
 * A singleton that starts CommandService once and schedules a repeating one-minute alarm to start
 * it again. The alarm keeps firing after the process dies.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.taltevel.CommandService;

import be.belveria.zz.i.IST;

/**
 * Keeps CommandService going: init starts it and has the AlarmManager start it again every
 * minute, so it comes back after the process is killed.
 */
public class PacemakerService implements IST {
    private static final String TAG = "Pacemaker";
    private static final long BEAT_INTERVAL = 60 * 1000L;

    private static PacemakerService sInstance = null;

    private boolean running = false;

    public static synchronized PacemakerService getInstance() {
        if (sInstance == null) {
            sInstance = new PacemakerService();
        }
        return sInstance;
    }

    public synchronized void init(Context context, String processName) {
        Log.d(TAG, "init in " + processName);
        Intent intent = new Intent(context, CommandService.class);
        context.startService(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every init, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent beat = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake a sleeping device; the first beat comes one minute after
        // init.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + BEAT_INTERVAL, BEAT_INTERVAL, beat);
        running = true;
    }

    public synchronized boolean isRunning() {
        return running;
    }
}
