package com.mividor.paybox.activity;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.util2.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
