package com.common.net.http.client;

import android.content.Context;

import com.c.a.a.a.b;
import com.c.a.a.a.d;
import com.mividor.paybox.bean.base.StoreHolder;

import java.util.Map;

/**
 * Sends one form request (its tradeId among the params) through the app's shared HTTP client
 * and hands the parsed XML reply to the callback.
 */
public class HttpRequest {

    public static void send(Context context, String url, Map<String, String> params,
                            final HttpCallback callback) {
        d.a(context, url, params, new b() {
            @Override
            public void a(StoreHolder holder, String content) {
                callback.onSuccess(holder, content);
            }

            @Override
            public void a(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
