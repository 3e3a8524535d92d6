package com.common.net.http.client;

import android.content.Context;

import com.c.a.a.a.c;
import com.c.a.a.a.e;
import com.mividor.paybox.bean.base.StoreHolder;

/**
 * Uploads one local file as a multipart POST through the app's shared HTTP client.
 */
public class FileUploader {

    public static void upload(String url, String filePath, Context context,
                              final UploadCallback callback) {
        e.a(url, filePath, context, new c() {
            @Override
            public void a(Exception ex) {
                callback.onFailure(ex);
            }

            @Override
            public boolean b(String content) {
                // UploadCallback.onSuccess does the JSON / XML dispatch itself.
                callback.onSuccess(content);
                return true;
            }

            @Override
            public void b(StoreHolder holder) {
                callback.onResult(holder);
            }
        });
    }
}
