package com.mividor.paybox.activity;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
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
import android.widget.TextView;

import com.mividor.paybox.activity.login.LoginAct;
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
    }

    @Test
    public void laterStartFetchesPublicDataThenOpensLogin() {
        PrefsHelper.getInstance().saveFirstUse(app, false);
        LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
        Intent next = waitForStarted(loading);
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noNetworkOffersTheWifiSettings() {
        PrefsHelper.getInstance().saveFirstUse(app, false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadingAct loading = Robolectric.buildActivity(LoadingAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络不给力哦，请检查您的网络",
                ((TextView) dialog.findViewById(R.id.action_dialog_content)).getText().toString());
        dialog.findViewById(R.id.common_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(loading).getNextStartedActivity().getAction());
    }
}
