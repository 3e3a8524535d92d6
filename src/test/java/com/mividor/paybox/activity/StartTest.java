/*
 * Tests LoadingAct's start-up branches against the stub server. With no saved first-use flag it
 * opens GuideActivity; with the flag saved false it opens LoginAct after fetching the public data.
 * With the server unreachable, or with no active network, it shows an ActionDialog instead. setUp
 * grants the location permissions for every test, and the network tests read the dialog text from
 * its action_dialog_content view.
 */
package com.mividor.paybox.activity;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.widget.dialog.ActionDialog;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        // Called for its effect: it starts the stub server and resets its store.
        server();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void firstUseOpensTheGuide() {
        LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
        Intent next = waitForStarted(loading);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // the welcome picture shown meanwhile
        ImageView welcome = (ImageView) loading.findViewById(R.id.wellcom_from_server);
        // The welcome image can arrive after the guide intent, so the test keeps driving the
        // looper until it is set.
        waitFor(() -> welcome.getDrawable() != null);
    }

    @Test
    public void laterStartFetchesPublicDataThenOpensLogin() {
        // Marks the app as started before, which sends LoadingAct to LoginAct instead of the
        // guide.
        PrefsHelper.getInstance().saveFirstUse(app, false);
        LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
        Intent next = waitForStarted(loading);
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUnreachableServerOffersTheWifiSettingsInsteadOfStaying() {
        PrefsHelper.getInstance().saveFirstUse(app, false);
        // Kept so the finally block can put the static field back for later tests in the same JVM.
        String url = AppConfig.baseUrl;
        // LoadingAct rebuilds its addresses from baseUrl; nothing answers on this port
        AppConfig.baseUrl = "https://m.service.example:9/";
        try {
            Robolectric.buildActivity(LoadingAct.class).setup();
            // The dialog follows the failed request, so waitFor keeps driving the looper until it
            // appears.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
            assertEquals("\u8bf7\u6c42\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u662f\u5426\u6b63\u5e38",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_content)).getText().toString());
        } finally {
            AppConfig.baseUrl = url;
            AppConfig.switchEnvironment("");
        }
    }

    @Test
    public void noNetworkOffersTheWifiSettings() {
        PrefsHelper.getInstance().saveFirstUse(app, false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
        // Moves the looper clock 3 s on in one step instead of polling, so anything posted up to 3
        // s ahead runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络不给力哦，请检查您的网络",
                ((TextView) dialog.findViewById(R.id.action_dialog_content)).getText().toString());
        dialog.findViewById(R.id.common_ok).performClick();
        // common_ok leads to the Wi-Fi settings, started from LoadingAct itself.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(loading).getNextStartedActivity().getAction());
    }
}
