// Stand-in for the async HTTP library's XML request helper (com.c.a.a.a.d): posts through the shared client and parses the XML reply.
package com.c.a.a.a;

import android.content.Context;

import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util.XmlResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Posts the map as form parameters and hands the reply, parsed into an {@link XmlResponse} set as
 * the record of a new {@link StoreHolder}, to the listener.
 */
public class d {

    public static void a(Context context, String url, Map<String, String> params, final b listener) {
        a_2.a(context, url, new g(params), new c() {
            @Override
            public void a(String content) {
                StoreHolder holder;
                try {
                    holder = new StoreHolder();
                    holder.setRecord(new XmlResponse(content));
                } catch (Exception e) {
                    listener.a(e);
                    return;
                }
                listener.a(holder, content);
            }

            @Override
            public void a(Throwable error, String content) {
                listener.a(error instanceof Exception ? (Exception) error
                        : new IOException(String.valueOf(error), error));
            }
        });
    }
}
