package com.mividor.paybox.activity.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.xml.UserInfoParser2;

import java.util.HashMap;

import org.robolectric.RuntimeEnvironment;

/**
 * Sessions for the personal-centre tests: a clean app session, and signing in with the same
 * c_login request and parser LoginAct uses.
 */
public final class PersonalTestSupport {

    private PersonalTestSupport() {
    }

    /**
     * Forgets what an earlier test left in the app's session, and gives the Bluetooth adapter the
     * address a phone reports (the home tab reads it; Robolectric has none).
     */
    public static void clearAppSession() {
        ActivityCollector.clearSession();
        SessionHolder.getInstance().getItems().clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
    }

}
