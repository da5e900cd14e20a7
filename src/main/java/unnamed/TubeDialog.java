/*
 * Its Builder collects a message and two optional listeners, and create makes the dialog with OK
 * and Cancel buttons labeled from the platform strings.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog: a message, OK and Cancel. Either button closes it after its listener ran.
 */
public class TubeDialog extends AlertDialog {

    protected TubeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Unset fields stay null. A null listener still lets its button close the dialog, as
         * AlertDialog dismisses after any button click.
         */
        public TubeDialog create() {
            TubeDialog dialog = new TubeDialog(context);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), negativeListener);
            return dialog;
        }
    }
}
