/*
 * Tests that WeiboShareHelper.share fetches share text from the test server, keeps it in
 * preferences under "content", and reports through the given Handler. The Handler runs on the main
 * looper and appends each message's what code to messages, which the tests poll. setUp clears the
 * app session, so only the test that signs in has a user.
 */
package com.mividor.paybox.share;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.util2.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.Personal;
import stub.server.Store;

/** WeiboShareHelper: fetching the share text (weiboShare) and keeping it for the Weibo post. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareHelperTest {

    private Store store;
    private Application app;
    private final List<Integer> messages = new ArrayList<Integer>();
    private Handler handler;

    @Before
    public void setUp() {
        store = server().store();
        PersonalTestSupport.clearAppSession();
        app = RuntimeEnvironment.getApplication();
        // Messages run on the main looper, so waitFor can see them arrive.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
    }

    private String sharedText() {
        // Reads the kept share text back from the same preferences entry the helper writes.
        return PrefsHelper.getInstance().getString2("access_token", app, "content");
    }

    @Test
    public void theServersShareTextIsKeptForTheSignedInUser() {
        store.addUser("13800000006", "abc123");
        AppTestSupport.signIn("13800000006", "abc123");

        WeiboShareHelper.getInstance().share(app, handler, "1234567890");
        waitFor(() -> !messages.isEmpty());
        // The first message is -104 in both tests, whether the server's text or the fallback was
        // kept.
        assertEquals(Integer.valueOf(-104), messages.get(0));
        List<Personal.WeiboShare> shares = store.personal.weiboShares();
        assertEquals(1, shares.size());
        assertEquals("1234567890", shares.get(0).sinaId);
        assertEquals(shares.get(0).text, sharedText());
        // The kept text shows the signed-in phone masked as 138****0006.
        assertTrue(sharedText(), sharedText().contains("138****0006"));
    }

    @Test
    public void aRefusedShareFallsBackToTheAppsOwnText() {
        // With no user signed in and an empty id, the Store records no share and the helper keeps
        // the app's own text.
        WeiboShareHelper.getInstance().share(app, handler, "");
        waitFor(() -> !messages.isEmpty());
        assertEquals(Integer.valueOf(-104), messages.get(0));
        assertEquals("示例应用,示例科技公司！", sharedText());
        assertTrue(store.personal.weiboShares().isEmpty());
    }
}
