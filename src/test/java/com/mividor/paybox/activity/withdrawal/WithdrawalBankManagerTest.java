/*
 * Lists the signed-in user's three bound cards and drives each row's default and delete controls.
 * Two cards are of type "1" and one is a credit card of type "2". Each test checks both the shown
 * rows and the card records in the store.
 */
package com.mividor.paybox.activity.withdrawal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalBankManagerTest {

    private Store store;
    private Store.Card first;
    private Store.Card second;
    private Store.Card credit;

    @Before
    public void setUp() {
        store = server().store();
        CardTestSupport.signedInUser(store);
        // The first card added is the default: row 0 must show the default label, and rows follow
        // the order the cards are added in.
        first = store.addCard(PHONE, "6222021234567890123", "102", "1");
        second = store.addCard(PHONE, "6225881234567890", "308", "1");
        credit = store.addCard(PHONE, "6225751234567890", "308", "2");
    }

    private WithdrawalBankManager open() {
        WithdrawalBankManager screen = Robolectric.buildActivity(WithdrawalBankManager.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.withdrawal_bank_list);
        // Rows arrive with the server's reply; wait until the adapter has as many as the store.
        waitFor(() -> list.getAdapter().getCount() == store.cards(PHONE).size());
        return screen;
    }

    private static String rowText(ListView list, int position) {
        // row() asks the adapter for a new view each time, so the text reflects the adapter's data
        // at the time of reading.
        return ((TextView) row(list, position).findViewById(R.id.bank_card_info)).getText().toString();
    }

    @Test
    public void listsCardsSetsDefaultAndDeletes() {
        WithdrawalBankManager screen = open();
        ListView list = (ListView) screen.findViewById(R.id.withdrawal_bank_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowText(list, 0), rowText(list, 0).contains("中国工商银行") && rowText(list, 0).contains("0123"));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.bank_card_type)).getText().toString().contains("默认"));

        // Making row 1 the default moves the flag in the store: second on, first off.
        row(list, 1).findViewById(R.id.bank_card_default).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(second.defaultCard);
        assertFalse(first.defaultCard);

        // Deleting row 0, the first card, needs the dialog's confirm; the list then shrinks to 2,
        // and the second card's bank leads it.
        row(list, 0).findViewById(R.id.bank_card_delete).performClick();
        CardTestSupport.confirmAttentionDialog();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, store.cards(PHONE).size());
        assertTrue(rowText(list, 0).contains("招商银行"));
    }

    @Test
    public void creditCardCannotBeDefault() {
        WithdrawalBankManager screen = open();
        ListView list = (ListView) screen.findViewById(R.id.withdrawal_bank_list);
        // The credit row is refused at once: the toast is read without waiting, and the first card
        // stays the default.
        row(list, 2).findViewById(R.id.bank_card_default).performClick();
        assertEquals("该类卡不能设置为默认提现卡", ShadowToast.getTextOfLatestToast());
        assertFalse(credit.defaultCard);
        assertTrue(first.defaultCard);
    }
}
