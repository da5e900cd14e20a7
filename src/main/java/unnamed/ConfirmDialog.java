/*
 * Builds a confirm dialog. The Builder collects a title, a message and two handlers; build then
 * makes a dialog whose only content is a check box labelled with the message, with Cancel wired to
 * the click listener and OK wired to a listener that reads the box and calls the callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

/**
 * Asks to confirm with a title and a check box labelled with the message. OK hands the box's
 * state to the ConfirmCallback; Cancel goes to the click listener.
 */
public class ConfirmDialog extends AlertDialog {

    public interface ConfirmCallback {
        void onConfirm(DialogInterface dialog, boolean confirmed);
    }

    /**
     * Private, so dialogs are made only through Builder.
     */
    private ConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener clickListener;
        private ConfirmCallback confirmCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setConfirmCallback(ConfirmCallback confirmCallback) {
            this.confirmCallback = confirmCallback;
            return this;
        }

        /**
         * Each call makes a new dialog and check box from the values set so far; the setters may
         * be called in any order beforehand.
         */
        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle(title);
            final CheckBox check = new CheckBox(context);
            // A view with an id can keep its checked state when the view state is saved.
            check.setId(android.R.id.checkbox);
            check.setText(message);
            // The spacing is in pixels: 48 on the left and right, 16 at the top, none at the
            // bottom.
            dialog.setView(check, 48, 16, 48, 0);
            // With a null listener, Cancel only closes the dialog.
            dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), clickListener);
            dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // With no callback set, OK only closes the dialog; the box's state is read at
                    // the moment of the tap.
                    if (confirmCallback != null) {
                        confirmCallback.onConfirm(d, check.isChecked());
                    }
                }
            });
            return dialog;
        }
    }
}
