/*
 * Callbacks for read progress; StreamUtil.readBytes calls only onProgress, passing the running
 * byte total.
 */
package com.mividor.paybox.util;

public interface ReadProgressListener {
    void onStart();
    void onEntry(String path, long size);
    void onProgress(int count);
    void onEnd();
}
