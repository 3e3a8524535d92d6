// Stand-in for the async HTTP library's client (com.c.a.a.a): android-async-http's AsyncHttpClient.
package com.c.a.a;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

/**
 * The HTTP client: real HTTP(S) to the URL given, cookies kept in memory across requests.
 */
public class a_2 extends AsyncHttpClient {

    public a_2() {
        super();
        setCookieStore(new BasicCookieStore());
    }

    /** GET url with the parameters as query string. */
    public void a(String url, g params, c callback) {
        get(url, params, callback);
    }

    /** POST url with the parameters as form body. */
    public void b(String url, g params, c callback) {
        post(url, params, callback);
    }
}
