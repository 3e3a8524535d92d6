package com.mividor.paybox.activity.withdrawal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ListView;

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
import com.torrenia.ddp.R;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/**
 * Sessions and small screen helpers for the card, quick-pay and withdrawal tests: a user signed in
 * through the same c_login request and parser LoginAct uses, with the public data LoadingAct loads.
 */
public final class CardTestSupport {

    public static final String PHONE = "13800138000";
    public static final String LOGIN_PWD = "abc123";
    public static final String PAY_PWD = "123456";
    public static final String NAME = "张三";
    /** An ID number with a valid check character. */
    public static final String ID_NO = "11010519491231002X";

    private CardTestSupport() {
    }

    /** A user with a pay password and a checked identity, signed in, with public data loaded. */
    public static Store.User signedInUser(Store store) {
        Store.User u = store.addUser(PHONE, LOGIN_PWD);
        u.payPwd = PAY_PWD;
        u.name = NAME;
        u.idNumber = ID_NO;
        u.realNameStatus = "1";
        signIn(PHONE, LOGIN_PWD);
        return u;
    }

    /** Forgets the app session, signs in as LoginAct does and loads the public data. */
    public static PaymentDetail signIn(String phone, String pwd) {
        SessionHolder.getInstance().getSession().clear();
        SessionHolder.getInstance().getItems().clear();
        // A context of its own: screens cancel the requests of the application context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_login");
        params.put("user_name", phone);
        params.put("login_pwd", pwd);
        final boolean[] done = new boolean[2];
        a_2.a(context, AppConfig.loginUrl, new g(params), new c() {
            @Override
            public void a(String s) {
                UserInfoParser2.getInstance().parse(s);
                AppStatus.getInstance().setBusy(true);
            }

            @Override
            public void b() {
                done[0] = true;
            }
        });
        // one after the other: the sign-in reply sets the session cookie the next request carries
        waitFor(() -> done[0]);
        ServiceApi.queryPublicData(context, new c() {
            @Override
            public void a(String s) {
                PubDataParser.getInstance().parsePubData(s);
            }

            @Override
            public void b() {
                done[1] = true;
            }
        });
        waitFor(() -> done[1]);
        assertNotNull("signed in", SessionAccessor.getLogin());
        return SessionAccessor.getLogin();
    }

    /**
     * Clicks the get-code button and waits until the app has handled the reply of SmsCodeSender,
     * whose end cancels the screen's other requests (so the next step must come after it); returns
     * the code the stand-in sent to the phone.
     */
    public static String requestSmsCode(View button, Store store, String phone) {
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> "短信验证码已发送至你手机！".equals(ShadowToast.getTextOfLatestToast()));
        // one more turn for the request's end, posted right after its answer
        final int[] turns = new int[1];
        waitFor(() -> ++turns[0] > 1);
        return store.lastSmsCode(phone);
    }

    /** The row view the list's adapter makes for the position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the confirm text of the BindBankAttentionDialog on screen. */
    public static void confirmAttentionDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        dialog.findViewById(R.id.com_bind_dialog).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
