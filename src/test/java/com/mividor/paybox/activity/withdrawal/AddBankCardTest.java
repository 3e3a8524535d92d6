/*
 * Robolectric tests of the add-withdrawal-card flow, run against the stub server's Store with a
 * user signed in by CardTestSupport. enterCard walks through the bank manager, the pay-password
 * dialog of RealNameComPwd and the card-number screen of RealNameBindBank, and returns the intent
 * the last step starts. The debit test then fills in WithdrawalAddBankActivity (area picker,
 * branch search, SMS code, pay password) and checks the card the Store saved. The other tests
 * cover a credit card, a wrong pay password, an unknown card bin, and the add screen refusing an
 * unpicked branch or a wrong SMS code, with no card stored.
 */
package com.mividor.paybox.activity.withdrawal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.widget.GridPasswordView;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Store;

/**
 * Adding a withdrawal card: bank manager -> pay password (RealNameComPwd) -> card number
 * (RealNameBindBank) -> branch, SMS code and pay password (WithdrawalAddBankActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AddBankCardTest {

    /**
     * A card number that the server resolves to a debit card with bank number 102, as
     * addsDebitCardWithBranch checks.
     */
    static final String CARD = "6222021234567890123";

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        // Every test runs as the user CardTestSupport signs in, whose pay password PAY_PWD is the
        // one entered in the dialogs.
        CardTestSupport.signedInUser(store);
    }

    /**
     * Checks the intent names the expected class before building from it, so a flow that opens the
     * wrong screen fails here and not later.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The cities of the chosen province load behind the main busy dialog. */
    private static void waitForBusyDialogGone() {
        // Expects a dialog to have been shown already; it polls until the most recent dialog is
        // dismissed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void enterPayPassword(String pwd) {
        // The pay-password dialog is the most recent one; filling its grid view is enough for the
        // screen to go on, with no confirm tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((GridPasswordView) dialog.findViewById(R.id.gv_password)).setPassword(pwd);
    }

    /** Bank manager -> pay password -> card number; returns the intent that opens the add screen. */
    private Intent enterCard(String cardNumber) {
        WithdrawalBankManager manager = Robolectric.buildActivity(WithdrawalBankManager.class).setup().get();
        manager.findViewById(R.id.head_operate).performClick();
        RealNameComPwd pwd = start(RealNameComPwd.class, shadowOf(manager).getNextStartedActivity());
        enterPayPassword(PAY_PWD);
        Intent next = waitForStarted(pwd);
        assertEquals("true", next.getStringExtra("checkCardFourResult"));
        RealNameBindBank bind = start(RealNameBindBank.class, next);
        assertEquals(CardTestSupport.NAME,
                ((EditText) bind.findViewById(R.id.user_name_bind_edit)).getText().toString());
        ((EditText) bind.findViewById(R.id.card_id_bind_edit)).setText(cardNumber);
        bind.findViewById(R.id.next_bind_bank_text).performClick();
        // Which screen starts next depends on the card: WithdrawalAddBankActivity for a debit
        // card, BindCreditCardAct for a credit card.
        return waitForStarted(bind);
    }

    @Test
    public void addsDebitCardWithBranch() {
        WithdrawalAddBankActivity add = start(WithdrawalAddBankActivity.class, enterCard(CARD));
        final TextView bankName = (TextView) add.findViewById(R.id.tv_bank);
        assertEquals(CARD, ((TextView) add.findViewById(R.id.card_num)).getText().toString());
        assertEquals("中国工商银行", bankName.getText().toString());
        // The phone is masked to its first three and last four digits.
        assertEquals("138****8000", ((TextView) add.findViewById(R.id.phone_num)).getText().toString());

        // city: the area picker, once its data is read, at its first entries (北京市 北京市 东城区);
        // the banks, then the provinces, load behind the busy dialog; the picker needs both
        waitForBusyDialogGone();
        // The address row is polled until it is clickable, and is only then tapped to open the
        // picker.
        waitFor(() -> add.findViewById(R.id.bank_address_layout).isClickable());
        add.findViewById(R.id.bank_address_layout).performClick();
        add.findViewById(R.id.btnSubmit).performClick();
        // Confirming the area starts another load behind the busy dialog, which is waited out
        // before the address is read.
        waitForBusyDialogGone();
        final TextView address = (TextView) add.findViewById(R.id.tv_bank_address);
        assertEquals("北京市北京市东城区", address.getText().toString());

        // branch: search by keyword and pick from the dialog
        EditText branch = (EditText) add.findViewById(R.id.bank_batch);
        branch.setText("朝阳");
        add.findViewById(R.id.search_bank_batch).performClick();
        // The branch search replies asynchronously, so the test polls until the branch dialog is
        // the latest one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseBankDialog);
        ListView branches = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_bank_list);
        // The keyword 朝阳 matches exactly one branch in the server's data.
        assertEquals(1, branches.getAdapter().getCount());
        View row = branches.getAdapter().getView(0, null, branches);
        assertEquals("中国工商银行北京朝阳支行", ((TextView) row.findViewById(R.id.bank_branch_name)).getText().toString());
        // Picking the row copies its branch name into bank_batch; a branch that is only typed is
        // refused, as aBranchTypedButNotPickedIsAskedFor shows.
        branches.performItemClick(branches.getAdapter().getView(0, null, branches), 0, 0);
        assertEquals("中国工商银行北京朝阳支行", branch.getText().toString());

        // The Store is passed in with the button and the phone so that the code the server issued
        // can be handed back.
        String code = CardTestSupport.requestSmsCode(add.findViewById(R.id.get_chaptch_btn), store, PHONE);
        ((EditText) add.findViewById(R.id.withdrawal_sms)).setText(code);
        ((EditText) add.findViewById(R.id.pay_pwd)).setText(PAY_PWD);
        add.findViewById(R.id.next_btn).performClick();

        Intent back = waitForStarted(add);
        assertEquals(WithdrawalBankManager.class.getName(), back.getComponent().getClassName());
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The Store holds exactly one card, with bank number 102, province 11 and city 1101 for
        // the picked area, and marked as the default.
        List<Store.Card> cards = store.cards(PHONE);
        assertEquals(1, cards.size());
        Store.Card card = cards.get(0);
        assertEquals(CARD, card.accountNo);
        assertEquals("102", card.bankNo);
        assertEquals("中国工商银行北京朝阳支行", card.branch);
        assertEquals("11", card.province);
        assertEquals("1101", card.city);
        assertTrue(card.defaultCard);
    }

    @Test
    public void creditCardGoesToCreditBinding() {
        // A card number that the server resolves to a credit card; the flow ends at the intent for
        // BindCreditCardAct rather than the debit add screen.
        Intent next = enterCard("6225751234567890");
        assertEquals(BindCreditCardAct.class.getName(), next.getComponent().getClassName());
        assertEquals("招商银行", next.getStringExtra("bank_name"));
        assertEquals("CMB", next.getStringExtra("bank_code"));
        assertEquals("招商银行信用卡", next.getStringExtra("card_name"));
        assertEquals("0", next.getStringExtra("isBind"));
    }

    @Test
    public void wrongPayPasswordOffersReset() {
        // Built directly, without the bank manager; 654321 is not PAY_PWD.
        RealNameComPwd pwd = Robolectric.buildActivity(RealNameComPwd.class).setup().get();
        enterPayPassword("654321");
        // Polls for a dialog that holds context_bind_dialog, because the password dialog stays the
        // latest one until the error dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.context_bind_dialog) != null);
        assertEquals("支付密码错误，请重试", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.context_bind_dialog)).getText().toString());
        // Idling the main looper runs any queued start, so a null next activity means none was
        // asked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(pwd).getNextStartedActivity());
    }

    @Test
    public void unknownCardIsRefused() {
        // Opens the card screen directly with the extras it receives after the password step: the
        // check result, the name and the ID number.
        Intent in = new Intent();
        in.putExtra("checkCardFourResult", "true");
        in.putExtra("real_name", CardTestSupport.NAME);
        in.putExtra("id_number", CardTestSupport.ID_NO);
        RealNameBindBank bind = Robolectric.buildActivity(RealNameBindBank.class, in).setup().get();
        ((EditText) bind.findViewById(R.id.card_id_bind_edit)).setText("9999001234567890");
        bind.findViewById(R.id.next_bind_bank_text).performClick();
        // waitFor watches the latest toast for the lookup failure, while showedToast searches
        // every toast shown, so the refusal is found whichever came first.
        waitFor(() -> "查询卡bin信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("暂时无法添加该类型卡"));
        assertEquals(null, shadowOf(bind).getNextStartedActivity());
    }

    /** The add screen for CARD, its city picked (北京市 北京市 东城区) and "营业部" typed as the branch. */
    private WithdrawalAddBankActivity addScreenWithCityAndBranchTyped() {
        // Opens the add screen straight from an intent carrying the card number, the bank name and
        // checkResult true, skipping the earlier steps.
        Intent in = new Intent();
        in.putExtra("card_num", CARD);
        in.putExtra("bank_name", "中国工商银行");
        in.putExtra("checkResult", "true");
        WithdrawalAddBankActivity add = Robolectric.buildActivity(WithdrawalAddBankActivity.class, in).setup().get();
        // the banks, then the provinces, load behind the busy dialog; the picker needs both
        waitForBusyDialogGone();
        waitFor(() -> add.findViewById(R.id.bank_address_layout).isClickable());
        add.findViewById(R.id.bank_address_layout).performClick();
        add.findViewById(R.id.btnSubmit).performClick();
        waitForBusyDialogGone();
        ((EditText) add.findViewById(R.id.bank_batch)).setText("营业部");
        return add;
    }

    @Test
    public void aBranchTypedButNotPickedIsAskedFor() {
        WithdrawalAddBankActivity add = addScreenWithCityAndBranchTyped();
        ((EditText) add.findViewById(R.id.withdrawal_sms)).setText("000000");
        ((EditText) add.findViewById(R.id.pay_pwd)).setText(PAY_PWD);
        add.findViewById(R.id.next_btn).performClick();
        // No card reaches the Store, because the branch was typed but never picked.
        assertEquals("请选择银行支行", ShadowToast.getTextOfLatestToast());
        assertTrue(store.cards(PHONE).isEmpty());
    }

    @Test
    public void wrongSmsCodeKeepsTheCardOut() {
        WithdrawalAddBankActivity add = addScreenWithCityAndBranchTyped();
        add.findViewById(R.id.search_bank_batch).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseBankDialog);
        ListView branches = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_bank_list);
        branches.performItemClick(branches.getAdapter().getView(0, null, branches), 0, 0);
        ((EditText) add.findViewById(R.id.withdrawal_sms)).setText("000000");
        ((EditText) add.findViewById(R.id.pay_pwd)).setText(PAY_PWD);
        // A branch was picked here, so the refusal comes from the SMS check; 000000 is not an
        // issued code, since this test never asked for one.
        add.findViewById(R.id.next_btn).performClick();
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.cards(PHONE).isEmpty());
    }
}
