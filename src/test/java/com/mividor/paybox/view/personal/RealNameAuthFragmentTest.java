/*
 * Tests the real-name check of RealNameAuthAct against the stub Store, signed in as the fresh user
 * created in setUp. fillAndSubmit builds the screen, types a name and ID number and presses next.
 * The tests then read the user record in the Store to see what the server stored. A verified
 * submission records name, ID and status 1 and finishes the screen. A malformed ID is marked on
 * its field and leaves the record unchanged, and an ID already certified for another account is
 * refused with a toast.
 */
package com.mividor.paybox.view.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.activity.personal.RealNameAuthAct;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** RealNameAuthAct with RealNameAuthFragment: the name and ID number check, c_verifyIdentity. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthFragmentTest {

    private static final String PHONE = "13800000004";
    private static final String PWD = "abc123";
    private static final String ID = "110105199003071239";

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        PersonalTestSupport.clearAppSession();
        user = store.addUser(PHONE, PWD);
        AppTestSupport.signIn(PHONE, PWD);
    }

    private RealNameAuthAct fillAndSubmit(String name, String id) {
        RealNameAuthAct act = Robolectric.buildActivity(RealNameAuthAct.class).setup().get();
        ((EditText) act.findViewById(R.id.card_user_name)).setText(name);
        ((EditText) act.findViewById(R.id.user_id_num)).setText(id);
        act.findViewById(R.id.bind_card_next).performClick();
        return act;
    }

    @Test
    public void verifiedIdentityIsRecordedAndTheScreenCloses() {
        RealNameAuthAct act = fillAndSubmit("张三", ID);
        assertTrue(visibleText(act).contains("实名认证"));

        // The verification answer arrives after the click, so the stored fields are checked only
        // once the screen is finishing.
        waitFor(act::isFinishing);
        assertEquals("张三", user.name);
        assertEquals(ID, user.idNumber);
        assertEquals("1", user.realNameStatus);
        // the reloaded session entry carries the new state
        assertEquals("1", SessionAccessor.getLogin().getReturnUrl());
    }

    @Test
    public void aMistypedIdNumberIsMarkedAndNotSent() {
        // This number differs from ID only in its final character and is rejected on the form
        // before any request.
        RealNameAuthAct act = fillAndSubmit("张三", "110105199003071230");
        EditText id = (EditText) act.findViewById(R.id.user_id_num);
        // Index 2 of getCompoundDrawables is the right-hand drawable; its presence is the mark the
        // form puts on an invalid ID field.
        assertNotNull(id.getCompoundDrawables()[2]);

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.isFinishing());
        assertEquals("", user.realNameStatus);
    }

    /**
     * A second account already holds the same ID with status 1. The server must refuse this user
     * with the toast, leaving the screen open and this user's status empty.
     */
    @Test
    public void anIdNumberCertifiedForAnotherAccountIsRefused() {
        Store.User other = store.addUser("13800000005", PWD);
        other.name = "李四";
        other.idNumber = ID;
        other.realNameStatus = "1";

        RealNameAuthAct act = fillAndSubmit("张三", ID);
        waitFor(() -> "该身份证号码已被其他账户认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        assertEquals("", user.realNameStatus);
    }
}
