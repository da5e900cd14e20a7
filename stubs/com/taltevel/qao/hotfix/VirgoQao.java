// Stand-in for the hot-fix SDK's entry point (not served): init only writes to the log.
package com.taltevel.qao.hotfix;

import android.content.Context;
import android.util.Log;

public class VirgoQao {
    public static void init(Context context) {
        Log.d("VirgoQao", "init " + context.getPackageName());
    }
}
