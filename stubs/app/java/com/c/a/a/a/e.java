// Stand-in for the async HTTP library's file uploader (com.c.a.a.a.e): multipart POST through the shared client.
package com.c.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.c.a.a.g;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util.XmlResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads one local file as multipart form data (file field "imgFile") to the URL given.
 */
public class e {

    public static final String FILE_FIELD = "imgFile";

    public static void a(final String url, final String filePath, final Context context, final c callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // the callers show dialogs and start screens in the callback: it answers on the main thread
            new Handler(Looper.getMainLooper()).post(() -> a(url, filePath, context, callback));
            return;
        }
        g params = new g();
        try {
            if (filePath == null) {
                throw new FileNotFoundException("no file to upload");
            }
            params.put(FILE_FIELD, new File(filePath));
        } catch (FileNotFoundException ex) {
            callback.a(ex);
            return;
        }
        a_2.a(context, url, params, new com.c.a.a.c() {
            @Override
            public void a(String content) {
                if (callback.b(content)) {
                    return;
                }
                StoreHolder holder = new StoreHolder();
                try {
                    holder.setRecord(new XmlResponse(content));
                } catch (Exception ex) {
                    callback.a(ex);
                    return;
                }
                callback.b(holder);
            }

            @Override
            public void a(Throwable error, String content) {
                callback.a(error instanceof Exception ? (Exception) error
                        : new IOException(String.valueOf(error), error));
            }
        });
    }
}
