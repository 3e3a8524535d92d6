/*
 * Builds one request per query, each a parameter map whose tradeId names the operation, and hands
 * it to one of two send paths. queryUnfinishedOrder and queryBindCard pass the raw map with a b
 * listener to d.a, while queryPublicData wraps the map in g and sends it through a_2.a with a c
 * listener.
 */
package com.mividor.paybox.util2;

import android.content.Context;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.a_2;
import com.c.a.a.a.b;
import com.c.a.a.a.d;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;
import java.util.Map;

public class ServiceApi {
    public static void queryUnfinishedOrder(final Context context, final b listener) {
        // The main dialog is shown before sending and is not dismissed here.
        DialogManager.getInstance().showMainDialog(context);
        String url = AppConfig.sztQueryUnfinishedOrderUrl;
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("tradeId", "c_szt_queryUnfinishedOrder");
        sendRequest(context, url, rawParams, listener);
    }

    public static void queryPublicData(final Context context, final c listener) {
        String url = AppConfig.pubDataUrl;
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("tradeId", "c_pubData");
        g params = new g(rawParams);
        postRequest(context, url, params, listener);
    }

    public static void queryBindCard(final Context context, final String typeId, final b listener) {
        String url = AppConfig.withdrawPageUrl;
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("tradeId", "c_getBindCard");
        // typeId is sent under the key "withdraw".
        rawParams.put("withdraw", typeId);
        sendRequest(context, url, rawParams, listener);
    }

    private static void postRequest(Context context, String url, g params, c listener) {
        a_2.a(context, url, params, listener);
    }

    private static void sendRequest(Context context, String url, Map<String, String> rawParams,
                                    b listener) {
        d.a(context, url, rawParams, listener);
    }

    /**
     * Takes the same arguments as postRequest but sends through a_2.b instead of a_2.a.
     */
    private static void getRequest(final Context context, final String url,
                                   final g params, final c listener) {
        a_2.b(context, url, params, listener);
    }
}
