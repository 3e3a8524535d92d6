/*
 * Shows at most one loading dialog at a time through a static reference and closes it on request
 * or automatically after four seconds. showDialog creates and shows the dialog and posts
 * dismissTask. Cancelling the dialog, by the user or by dismissDialog, runs the cancel listener,
 * which removes the pending task and clears the reference if it still points to that dialog.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.telvitor.ble_bracelet_sim.ui.ProgressDialog2;

public class LoadingDialogHelper {
    /**
     * Public and static, so any class can read it; null means no dialog is tracked.
     */
    public static ProgressDialog2 dialog;
    /**
     * Created when the class loads, so it binds to that thread's looper, which must exist.
     */
    private static Handler handler = new Handler();
    private static Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dismissDialog();
            }
        }
    };

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            // The reference is cleared whether or not the dialog was still showing.
            dialog = null;
        }
    }

    public static void showDialog(Context context, String msg) {
        // A call while a dialog is tracked does nothing, and a null context or message is ignored.
        if (dialog == null && context != null && msg != null) {
            dialog = new ProgressDialog2(context, msg);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    handler.removeCallbacks(dismissTask);
                    // The identity check keeps a late cancel of an old dialog from clearing a
                    // newer one.
                    if (dialog == dialogInterface) {
                        dialog = null;
                    }
                }
            });
            dialog.show();
            // After 4000 ms dismissTask closes the dialog unless the cancel listener has already
            // removed the task.
            handler.postDelayed(dismissTask, 4000);
        }
    }
}
