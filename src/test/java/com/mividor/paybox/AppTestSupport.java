package com.mividor.paybox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.xml.UserInfoParser2;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/**
 * Shared by the screen tests: the server stand-in, waiting for its answers on the main looper,
 * and reading what a screen shows.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server stand-in once and clears what earlier tests stored. */
    public static StubServer server() {
        StubServer server = StubServer.start();
        server.store().reset();
        return server;
    }

    /**
     * Runs the main looper, moving its clock on 50 ms a turn, until the condition holds (HTTP
     * answers arrive on it), at most 30 s of real time (slow machines).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("condition not met in 30 s");
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    public static Intent waitForStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** All visible texts of the screen, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Signs in as LoginAct does and returns the "login" entry it stores. */
    public static PaymentDetail signIn(String phone, String pwd) {
        // A context of its own: screens cancel the requests of the application context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_login");
        params.put("user_name", phone);
        params.put("login_pwd", pwd);
        final boolean[] done = new boolean[2];
        final String[] failure = {"no answer"};
        a_2.a(context, AppConfig.loginUrl, new g(params), new c() {
            @Override
            public void a(String s) {
                PaymentDetail result = UserInfoParser2.getInstance().parse(s);
                done[1] = "true".equals(result.getTxnId());
                failure[0] = s;
                if (done[1]) {
                    AppStatus.getInstance().setBusy(true);
                }
            }

            @Override
            public void a(Throwable error, String content) {
                failure[0] = error + " " + content;
            }

            @Override
            public void b() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        if (!done[1]) {
            fail("sign-in failed: " + failure[0]);
        }
        return SessionAccessor.getLogin();
    }

    /** Loads the public data as LoadingAct does. */
    public static void loadPubData() {
        AppStatus.getInstance().loadPubData(RuntimeEnvironment.getApplication());
        waitFor(() -> SessionAccessor.getPubDataInfo() != null);
    }
}
