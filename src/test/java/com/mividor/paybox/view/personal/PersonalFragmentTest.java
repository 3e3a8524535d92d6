package com.mividor.paybox.view.personal;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.personal.PersonalTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        PersonalTestSupport.clearAppSession();
        // The home tab binds BleService; let the real service answer the binding.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void personalTabShowsBalance() {
        Store.User u = store.addUser("13800000001", "abc123");
        u.balance = new BigDecimal("12.5");
        PersonalTestSupport.signIn("13800000001", "abc123");
        FragmentHome home = Robolectric.buildActivity(FragmentHome.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        String text = visibleText(home);
        System.out.println(text);
        assertTrue(text, text.contains("12.50"));
    }
}
