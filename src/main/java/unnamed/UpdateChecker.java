/*
 * check runs the server request on a new thread and posts the result to the main looper, where
 * onResult picks a dialog or toast. A null result is a failed check.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.calnodor.R;
import com.taltevel.ads.internal.net.NetworkHelper;
import com.taltevel.qao.hotfix.upgrade.UpgradeInfo;

/**
 * Asks the update server (NetworkHelper.checkUpgrade) off the main thread and compares its
 * versionCode with the app's: a newer one is offered in a dialog; otherwise a toast says the app is
 * up to date (when showLatestToast) or that the check failed (when showFailedToast).
 */
public class UpdateChecker {
    private final Context context;
    private final boolean showLatestToast;
    private final boolean showFailedToast;

    public UpdateChecker(Context context, boolean showLatestToast, boolean showFailedToast) {
        this.context = context;
        this.showLatestToast = showLatestToast;
        this.showFailedToast = showFailedToast;
    }

    public void check() {
        // The handler is bound to the main looper explicitly, so check may be called from any
        // thread and onResult still runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This blocks the background thread until the server answers. The context stays
                // referenced until the posted result has run.
                final UpgradeInfo info = NetworkHelper.checkUpgrade(context, null, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(info);
                    }
                });
            }
        }, "UpdateChecker").start();
    }

    private void onResult(UpgradeInfo info) {
        // A result that arrives after the calling Activity began finishing is dropped, so no
        // dialog or toast is shown for a closing screen.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (info == null) {
            if (showFailedToast) {
                Toast.makeText(context, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (info.versionCode > AppInfo.getVersionCode(context)) {
            showUpdateDialog(info);
        } else if (showLatestToast) {
            Toast.makeText(context, R.string.update_latest_version, Toast.LENGTH_SHORT).show();
        }
    }

    private void showUpdateDialog(UpgradeInfo info) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_new_version_title)
                .setMessage(context.getString(R.string.update_new_version_message, info.getVersionName()))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing for this package through the market: scheme.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName()));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
