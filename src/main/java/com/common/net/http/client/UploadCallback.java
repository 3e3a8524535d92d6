package com.common.net.http.client;

import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.util.XmlResponse;

/**
 * Callback of {@link FileUploader#upload}. The upload service answers JSON; a reply that
 * {@link #parseResponse} does not take is read as the usual XML envelope and given to
 * {@link #onResult}.
 */
public abstract class UploadCallback {

    /**
     * The upload was answered. Offers the reply to parseResponse first, else parses it as XML.
     */
    public void onSuccess(String content) {
        if (parseResponse(content)) {
            return;
        }
        StoreHolder holder = new StoreHolder();
        try {
            holder.setRecord(new XmlResponse(content));
        } catch (Exception e) {
            onFailure(e);
            return;
        }
        onResult(holder);
    }

    /**
     * @return true when the reply was handled here.
     */
    public abstract boolean parseResponse(String content);

    public abstract void onResult(StoreHolder holder);

    public abstract void onFailure(Exception e);
}
