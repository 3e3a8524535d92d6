/*
 * Tests the home's transport card tile through CardTestSupport, which signs in with a bracelet
 * whose card is not activated unless activatedBefore is called. Without that call, clicking the
 * tile activates the card; if another user already owns the card on the server, activation is
 * refused; after activatedBefore, the tile opens the card home, which reads the balance from the
 * bracelet.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Szt;

/** The transport card tile of the home: activation of the card, and the card home with its balance. */
@RunWith(RobolectricTestRunner.class)
public class ShenZhenTongActTest {

    private CardTestSupport t;

    @Before
    public void setUp() {
        // A new support object per test resets the user, bracelet, card and static screen state
        // before each test.
        t = new CardTestSupport();
    }

    @After
    public void tearDown() {
        // Destroys every screen the test opened, newest first.
        t.tearDown();
    }

    @Test
    public void tileActivatesTheCard() {
        FragmentHome home = t.signIn();
        home.findViewById(R.id.szt_layout).performClick();
        waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(t.card.isActivated());
        // Activation must show on both sides: in the card itself and in the server's record, tied
        // to this bracelet serial and phone, with the user's state set to "1".
        Szt.Card card = t.store.szt.card(CardTestSupport.CARD_NO);
        assertTrue(card.activated);
        assertEquals(CardTestSupport.SN, card.braceletSn);
        assertEquals(CardTestSupport.PHONE, card.ownerPhone);
        assertEquals("1", t.user.sztActivateState);
    }

    @Test
    public void cardActivatedByAnotherUserIsRefused() {
        Szt.Card card = t.store.szt.addCard(CardTestSupport.CARD_NO);
        card.activated = true;
        // A different owner phone on an activated server card makes the tile refuse; the card
        // stays unactivated and the user's state remains "0".
        card.ownerPhone = "13900000000";
        FragmentHome home = t.signIn();
        home.findViewById(R.id.szt_layout).performClick();
        waitFor(() -> "该深圳通卡已被其他用户激活".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(t.card.isActivated());
        assertEquals("0", t.user.sztActivateState);
    }

    @Test
    public void cardHomeShowsTheBalanceReadFromTheBracelet() {
        t.activatedBefore(1234);
        FragmentHome home = t.signIn();
        home.findViewById(R.id.szt_layout).performClick();
        Intent next = waitForStarted(home);
        assertEquals(ShenZhenTongAct.class.getName(), next.getComponent().getClassName());

        ShenZhenTongAct act = t.open(ShenZhenTongAct.class, next);
        TextView balance = (TextView) act.findViewById(R.id.balance);
        // The 1234 fen read from the card is shown as 12.34.
        waitFor(() -> "12.34".equals(balance.getText().toString()));
    }
}
