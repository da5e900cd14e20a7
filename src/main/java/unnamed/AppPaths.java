package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its files in.
 */
public class AppPaths {

    /**
     * The folder downloaded videos are saved in (no trailing separator).
     */
    public static String videoDirectory = new File(Environment.getExternalStorageDirectory(), "MyTube/Video").getAbsolutePath();
}
