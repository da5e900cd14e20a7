// Stand-in for the tracking SDK's alarm receiver (not served): each alarm reports the app active if due.
package org.bi.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltevel.ads.internal.net.NetworkHelper;

public class ConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkHelper.reportActiveIfDue(context);
    }
}
