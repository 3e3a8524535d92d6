/*
 * Declares one no-argument callback, onDialogDismissCallback, for implementers.
 */
package com.mividor.paybox.activity.listener;

public interface DialogDismissListener {
    void onDialogDismissCallback();
}
