package com.common.net.http.client;

import com.mividor.paybox.bean.base.StoreHolder;

/**
 * Callback of {@link HttpRequest#send}. Runs on the thread (Looper) that sent the request.
 */
public abstract class HttpCallback {

    /**
     * The server answered; holder's record is the parsed XML envelope, content the raw reply text.
     */
    public abstract void onSuccess(StoreHolder holder, String content);

    /**
     * The request failed (no connection, HTTP error) or the reply was not a readable XML envelope.
     */
    public abstract void onFailure(Exception e);
}
