package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calnodor.R;

/**
 * The dialog shown on the first launch: a short word on how the app is used and one button that
 * closes it. Showing it records that it was shown, so StartupDialogPolicy stops asking for it.
 */
public class StartupDialog {
    private final Context context;
    private final AlertDialog dialog;

    public StartupDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        this.context = context;
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.startup_dialog_title)
                .setMessage(R.string.startup_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void show() {
        dialog.show();
        StartupDialogPolicy.markShown(context);
    }
}
