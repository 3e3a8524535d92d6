// Stand-in for the async HTTP library's text response callback (com.c.a.a.c): android-async-http's TextHttpResponseHandler.
package com.c.a.a;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.Header;

/**
 * Response callback. Like every android-async-http handler it is bound to the Looper of the
 * thread that creates it, and its methods run there: a() when the request starts, a(String) with
 * the body on success, a(Throwable, String) on failure (the body, if any, as second argument),
 * and b() when the request has finished either way.
 */
public class c extends TextHttpResponseHandler {

    public c() {
        super("UTF-8");
    }

    /** The request has started. */
    public void a() {
    }

    /** The request succeeded; content is the response body. */
    public void a(String content) {
    }

    /** The request failed; content is the response body when the server sent one. */
    public void a(Throwable error, String content) {
    }

    /** The request has finished, after a(String) or a(Throwable, String). */
    public void b() {
    }

    /** Default failure report: a short toast saying the network call failed. */
    public void a(Context context, Throwable error, String content) {
        if (context == null) {
            return;
        }
        String msg = error instanceof SocketTimeoutException
                ? "网络连接超时，请稍后重试"
                : "网络连接失败，请检查网络后重试";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Default failure report without a reply body. */
    public void a(Context context, Throwable error) {
        a(context, error, null);
    }

    @Override
    public final void onStart() {
        a();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        a(responseString);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        a(throwable, responseString);
    }

    @Override
    public final void onFinish() {
        b();
    }
}
