package com.mividor.paybox.widget.dialog;

/**
 * 对话框回调
 * <p>
 * Marks a screen-held callback for a dialog's outcome; screens keep a field of this type.
 */
public interface DialogCallback {
}
