package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.widget.GridPasswordView;
import com.mividor.paybox.xml.UserInfoParser2;

import java.math.BigDecimal;
import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

import stub.server.Store;

/**
 * Sessions for the savings tests: a clean app session, a user with balance and pay password,
 * signing in with LoginAct's c_login request and parser, and the public data LoadingAct loads.
 */
public final class SavingsTestSupport {

    public static final String PHONE = "13900000009";
    public static final String LOGIN_PWD = "abc123";
    public static final String PAY_PWD = "135790";

    private SavingsTestSupport() {
    }

    /** Forgets the app session, adds the test user with the balance and signs in as LoginAct does. */
    public static Store.User signedInUser(Store store, String balance) {
        SessionHolder.getInstance().getSession().clear();
        SessionHolder.getInstance().getItems().clear();
        AppStatus.getInstance().setBusy(false);
        Store.User u = store.addUser(PHONE, LOGIN_PWD);
        u.balance = new BigDecimal(balance);
        u.payPwd = PAY_PWD;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_login");
        params.put("user_name", PHONE);
        params.put("login_pwd", LOGIN_PWD);
        final boolean[] done = new boolean[1];
        // A context of its own: screens cancel the requests of the application context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication());
        a_2.a(context, AppConfig.loginUrl, new g(params), new c() {
            @Override
            public void a(String s) {
                if ("true".equals(UserInfoParser2.getInstance().parse(s).getTxnId())) {
                    AppStatus.getInstance().setBusy(true);
                }
            }

            @Override
            public void b() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return u;
    }


    /** Types the password into the grid of a password dialog, which reports it when complete. */
    public static void typePassword(Dialog dialog, String pwd) {
        typePassword(dialog.getWindow().getDecorView(), pwd);
    }

    /** Types the password into the password grid under the view. */
    public static void typePassword(View root, String pwd) {
        find(root, GridPasswordView.class).setPassword(pwd);
    }

    /** All texts of the dialog's views, one per line. */
    public static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
