package unnamed;

import android.content.Context;

import com.calnodor.mytube.activity.MyTubeApplication;

import be.belveria.zz.core;

/**
 * Starts the keep-alive core in the ":permanent" process.
 */
public class PermanentProcessManager {
    private static PermanentProcessManager sInstance = null;

    public static synchronized PermanentProcessManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermanentProcessManager();
        }
        return sInstance;
    }

    public void start() {
        Context context = MyTubeApplication.getInstance();
        core.getInstance().init(context, ProcessUtil.getMainProcessName(context) + ":permanent");
    }
}
