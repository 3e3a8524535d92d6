// Stand-in for the async HTTP library's request parameters (com.c.a.a.g): android-async-http's RequestParams.
package com.c.a.a;

import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Form parameters of one request, built from a map. Being a loopj {@link RequestParams}, it may
 * also carry files (multipart).
 */
public class g extends RequestParams {

    public g() {
        super();
    }

    public g(Map<String, String> source) {
        super(source);
    }

    /** Adds or replaces one text parameter. */
    public void a(String key, String value) {
        put(key, value);
    }
}
