package com.mividor.paybox.activity.apply.shenzhentong;

import static com.mividor.paybox.AppTestSupport.waitFor;

import android.content.Context;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.util2.ServiceApi;
import com.mividor.paybox.xml.PubDataParser;
import com.mividor.paybox.xml.UserInfoParser2;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

/**
 * Sessions for the transport card and in-app payment tests: a clean app session, the public data
 * LoadingAct fetches, and signing in with the c_login request and parser LoginAct uses.
 */
public final class SztTestSupport {

    private SztTestSupport() {
    }

    /** Forgets what an earlier test left in the app's session. */
    public static void clearAppSession() {
        SessionHolder.getInstance().getSession().clear();
        SessionHolder.getInstance().getItems().clear();
        AppStatus.getInstance().setBusy(false);
    }

    /** Fetches and parses the public data as LoadingAct does. */
    public static void loadPubData() {
        final boolean[] done = new boolean[1];
        ServiceApi.queryPublicData(RuntimeEnvironment.getApplication(), new c() {
            @Override
            public void a(String s) {
                PubDataParser.getInstance().parsePubData(s);
            }

            @Override
            public void b() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Signs in as LoginAct does and returns the "login" entry it stores. */
    public static PaymentDetail signIn(String phone, String pwd) {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_login");
        params.put("user_name", phone);
        params.put("login_pwd", pwd);
        final boolean[] done = new boolean[1];
        a_2.a(context, AppConfig.loginUrl, new g(params), new c() {
            @Override
            public void a(String s) {
                PaymentDetail result = UserInfoParser2.getInstance().parse(s);
                if ("true".equals(result.getTxnId())) {
                    AppStatus.getInstance().setBusy(true);
                }
            }

            @Override
            public void b() {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return SessionAccessor.getLogin();
    }
}
