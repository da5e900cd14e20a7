// Stand-in for the ad network's intent monitor (not served): it writes each intent's action to the
// log, under the tag "ActionMonitor".
package com.taltevel.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltevel.IntentHandler;
import com.taltevel.TaskQueue;

import unnamed.MessageSender;

public class ActionMonitor implements IntentHandler {

    public ActionMonitor(TaskQueue taskQueue, MessageSender sender) {
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        Log.d("ActionMonitor", "handleIntent " + intent.getAction());
    }
}
