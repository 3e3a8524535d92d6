// Stand-in for the async HTTP library's static sender (com.c.a.a.a.a): one shared android-async-http client for the whole app.
package com.c.a.a.a;

import android.content.Context;

import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;

/**
 * Static entry to the one shared client ({@link com.c.a.a.a_2}). Requests are tagged with the
 * context so that {@link #a(Context, boolean)} can cancel them; the cookie store of the shared
 * client keeps the server's session cookie across all requests. A relative URL (e.g.
 * "user/logoutMbsUser.do") is taken relative to the app's current server, AppConfig.baseUrl.
 */
public class a_2 {

    private static final com.c.a.a.a_2 CLIENT = new com.c.a.a.a_2();

    /** POST url with params as form body (multipart when params carry files). */
    public static void a(Context context, String url, g params, c callback) {
        CLIENT.post(context, absolute(url), params, callback);
    }

    /** GET url with params as query string. */
    public static void b(Context context, String url, g params, c callback) {
        CLIENT.get(context, absolute(url), params, callback);
    }

    private static String absolute(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return AppConfig.baseUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** Cancels the requests sent for this context that are still running. */
    public static void a(Context context, boolean mayInterruptIfRunning) {
        CLIENT.cancelRequests(context, mayInterruptIfRunning);
    }
}
