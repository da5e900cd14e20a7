package unnamed;

/**
 * Start-up work of the home screen, run once its views are bound. The service, the ad SDK, the
 * download counter and the startup dialog are all started by MainActivity itself, and the SDK
 * wiring by MyTubeApplication, so there is nothing left to do here.
 */
public class StartupTasks {

    public static void run() {
    }
}
