// Stand-in for the ad network's service start handler (not served): as its name says, it asks
// for the service to be restarted (START_STICKY).
package com.taltevel.ads;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.taltevel.StartModeResolver;
import com.taltevel.TaskQueue;

import unnamed.MessageSender;

public class StickyServiceHandler implements StartModeResolver {

    public StickyServiceHandler(Context context, TaskQueue taskQueue, MessageSender sender) {
    }

    @Override
    public int resolveStartMode(Intent intent) {
        return Service.START_STICKY;
    }
}
