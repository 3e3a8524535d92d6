package com.common.net.http.client;

/**
 * Callback of {@link AsyncHttpHelper#send}: the raw reply text, unparsed.
 */
public abstract class ResponseCallback {

    public abstract void onSuccess(String content);

    /**
     * The request failed; content is the reply body when the server sent one. Ignored by default.
     */
    public void onFailure(Throwable error, String content) {
    }
}
