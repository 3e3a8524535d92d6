package com.common.net.http.client;

import android.content.Context;

import com.c.a.a.a.a_2;
import com.c.a.a.c;

/**
 * Posts parameters through the app's shared HTTP client and hands back the raw reply text.
 */
public class AsyncHttpHelper {

    public static void send(Context context, String url, RequestParams params,
                            final ResponseCallback callback) {
        a_2.a(context, url, params, new c() {
            @Override
            public void a(String content) {
                callback.onSuccess(content);
            }

            @Override
            public void a(Throwable error, String content) {
                callback.onFailure(error, content);
            }
        });
    }
}
