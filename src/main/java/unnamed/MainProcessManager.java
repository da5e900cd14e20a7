package unnamed;

import android.content.Context;
import android.content.Intent;

import com.calnodor.mytube.activity.MyTubeApplication;
import com.taltevel.CommandService;
import com.taltevel.ServiceProvider;
import com.taltevel.ads.ServiceLocator;
import com.taltevel.component.MlSetup;

/**
 * Starts the SDK in the main process: ServiceProvider makes the services no component registers,
 * MlSetup registers its components, and CommandService is started in the ":permanent" process.
 */
public class MainProcessManager {
    private static MainProcessManager sInstance = null;

    public static synchronized MainProcessManager getInstance() {
        if (sInstance == null) {
            sInstance = new MainProcessManager();
        }
        return sInstance;
    }

    public void start() {
        Context context = MyTubeApplication.getInstance();
        ServiceLocator.setDefaultFactory(new ServiceProvider());
        MlSetup.setup("YOUR_ML_APP_KEY", "YOUR_ML_AGENT_KEY", "YOUR_ML_PUSH_KEY");
        context.startService(new Intent(context, CommandService.class));
    }
}
