package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calnodor.mytube.activity.MyTubeApplication;

/**
 * Shows a toast from any thread (it is posted to the main thread).
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param shortTime true for Toast.LENGTH_SHORT, false for Toast.LENGTH_LONG
     */
    public static void show(final String text, final boolean shortTime) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyTubeApplication.getInstance(), text,
                        shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }
}
