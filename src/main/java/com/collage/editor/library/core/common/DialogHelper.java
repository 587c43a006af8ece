package com.collage.editor.library.core.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import live.face.fliters.R;

/**
 * Plain confirmation dialogs.
 */
public class DialogHelper {

    /**
     * Shows a dialog whose OK button runs the listener. A cancelable dialog closes on back, and
     * showCancel adds a button that only closes it.
     */
    public static void showDialog(Activity activity, String title, String message, String ok,
                                  boolean cancelable, boolean showCancel,
                                  DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // When false, back and outside touches leave the dialog open.
        builder.setCancelable(cancelable);
        // The listener runs only for the OK button.
        builder.setPositiveButton(ok, listener);
        if (showCancel) {
            // With no listener, this button only closes the dialog.
            builder.setNegativeButton(R.string.negative_dialog_button, null);
        }
        builder.show();
    }
}
