package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;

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

}
