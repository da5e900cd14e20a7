package unnamed;

import android.content.Context;

import com.calnodor.mytube.activity.MyTubeApplication;
import com.taltevel.ServiceProvider;
import com.taltevel.ads.ServiceLocator;

import be.belveria.zz.core;

/**
 * Starts the keep-alive core in the ":permanent" process, where ServiceProvider makes the services
 * too (CommandService runs there).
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
        ServiceLocator.setDefaultFactory(new ServiceProvider());
        core.getInstance().init(context, ProcessUtil.getMainProcessName(context) + ":permanent");
    }
}
