package com.common.net.http.client;

import com.c.a.a.g;

import java.util.Map;

/**
 * Form parameters for {@link AsyncHttpHelper} and {@link FileUploader}; the shared client's own
 * parameter type, so they can go to any sender of the app.
 */
public class RequestParams extends g {

    public RequestParams() {
        super();
    }

    public RequestParams(Map<String, String> params) {
        super(params);
    }
}
