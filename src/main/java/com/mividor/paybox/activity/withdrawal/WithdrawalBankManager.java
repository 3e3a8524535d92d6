/*
 * Activity that lists the user's bound bank cards and lets them make a card the default, delete a
 * card, or start adding one. onResume fetches the list with tradeId c_getBindCard. loadBankCards
 * then refills the one bankCards list in place, and the adapter created in setupViews holds that
 * same list. Swipe actions on a row pass the position to setDefaultCard or confirmDeleteBankCard.
 * Both send a request keyed by the card's seq_id and refetch the list on success. Each request
 * shows the shared progress dialog, and both callbacks hide it.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.listview.SwipedListView;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WithdrawalBankManager extends BaseActivity implements View.OnClickListener{
    private GuideButton headOperateButton;
    private List<BankCard> bankCards;
    private SwipedListView bankListView;
    /**
     * Both are reset to the first card by every loadBankCards call that returns at least one card.
     */
    private BankCard selectedCard, defaultCard;
    private BankCardAdapter adapter;
    private boolean selecting = false;
    private RelativeLayout addCardLayout;
    private Button defaultButton, deleteButton;
    private Button addButton;
    private void setupViews() {
        setBackBtnOnClick(this, this);
        bankListView = (SwipedListView) findViewById(R.id.withdrawal_bank_list);
        headOperateButton = (GuideButton) findViewById(R.id.head_operate);
        headOperateButton.setText(R.string.add_bank_card);
        addCardLayout = (RelativeLayout) findViewById(R.id.add_credit_card_layout);
        deleteButton = (Button) findViewById(R.id.del_bank);
        defaultButton = (Button) findViewById(R.id.default_use);
        bankCards = new ArrayList<BankCard>();
        // The adapter gets the list's button width, two action callbacks (set-default first,
        // delete second) and the bankCards list itself. Because of that shared reference, later
        // code must refill bankCards rather than replace it.
        adapter = new BankCardAdapter(this, bankListView.getButtonWidth(),
                new BankCardAdapter.OnItemActionListener() {
                    @Override
                    public void onAction(View view, int position) {
                        // 点击“设置默认卡”，传递position
                        setDefaultCard(position);
                    }
                }, new BankCardAdapter.OnItemActionListener() {
            @Override
            public void onAction(View view, int position) {
                // 点击“删除”，传递position
                confirmDeleteBankCard(position);
            }
        }, bankCards);
        bankListView.setAdapter(adapter);
        headOperateButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        // Plain row taps go to itemClickListener, separately from the swipe action buttons.
        bankListView.setOnItemClickListener(itemClickListener);
    }
    /**
     * Sends c_delBankCard with the card's seq_id. A "true" succeed header shows a toast and
     * refetches. A "false" header shows the server's errMsg. Any other header value shows nothing.
     */
    private void deleteBankCard(int position) {
        Map<String, String> sendData = new HashMap<String, String>();
        sendData.put("tradeId", "c_delBankCard");
        sendData.put("seq_id", bankCards.get(position).getSeqId());
        // The progress dialog is shown before sending. onSuccess and onFailure both dismiss it, so
        // it is cleared however the request ends.
        DialogManager.getInstance().showMainDialog(this);
        HttpRequest.send(this, AppConfig.withdrawPageUrl, sendData, new HttpCallback() {
            @Override
            public void onSuccess(final StoreHolder response, String encrypt) {
                DialogManager.getInstance().dismissMainDialog();
                if ("true".equals(response.getRecord().getHeaderText("succeed"))) {
                    ToastUtils.showToast(WithdrawalBankManager.this,"删除成功");
                    refreshBankCards();
                    // This only redraws the current rows. The list content itself changes when the
                    // refetch succeeds and reaches loadBankCards.
                    adapter.notifyDataSetInvalidated();
                }
                if ("false".equals(response.getRecord().getHeaderText("succeed"))) {
                    String errMsg = response.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(WithdrawalBankManager.this, errMsg);
                }
            }
            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
            }
        });
    }
    /**
     * Rebuilds bankCards from the server's rows. Keys are matched ignoring case, so "SEQ_ID" and
     * "seq_id" both fill seqId. Keys not listed are skipped, and the fields they would fill stay
     * null. For example, a row {abname, account_no, def_card_status:"1"} gives a card with name,
     * number and status set and a null card type.
     */
    private void loadBankCards(List<Map<String, String>> bankList) {
        if (bankCards == null) {
            bankCards = new ArrayList<BankCard>();
        }
        // Clearing in place, instead of assigning a new list, keeps the adapter pointing at the
        // data it displays.
        bankCards.clear();
        for (Map<String, String> bankMap : bankList) {
            Iterator<String> iter = bankMap.keySet().iterator();
            BankCard bankCard = new BankCard();
            while (iter.hasNext()) {
                String key = iter.next();
                // The server's abname key becomes the card's bank name.
                if (key.equalsIgnoreCase("abname")) {
                    bankCard.setBankName(bankMap.get(key));
                }
                if (key.equalsIgnoreCase("account_no")) {
                    bankCard.setAccountNo(bankMap.get(key));
                }
                if (key.equalsIgnoreCase("account_card_type")) {
                    bankCard.setCardType(bankMap.get(key));
                }
                if (key.equalsIgnoreCase("bank_id")) {
                    bankCard.setBankId(bankMap.get(key));
                }
                if (key.equalsIgnoreCase("def_card_status")) {
                    bankCard.setDefCardStatus(bankMap.get(key));
                }
                if (key.equalsIgnoreCase("seq_id")) {
                    bankCard.setSeqId(bankMap.get(key));
                }
                if (key.equalsIgnoreCase("logo")) {
                    bankCard.setLogo(bankMap.get(key));
                }
            }
            bankCards.add(bankCard);
        }
        // The first card becomes both selected and default for the row-click logic, whatever its
        // def_card_status is. With an empty reply, both fields keep their earlier values.
        if (bankCards.size() > 0) {
            selectedCard = defaultCard = bankCards.get(0);
            selectedCard.setSelected(true);
        }
        adapter.notifyDataSetChanged();
        String[] s = new String[bankCards.size()];
        for(int i=0;i<bankCards.size();i++){
        	s[i] = bankCards.get(i).getCardType();
        }
        if(containsValue(s, "2")){
        }
    }
    /**
     * Wraps the array in a fixed-size List view and checks membership with equals. For example,
     * {"1","2"} with "2" gives true, and a null value matches a null entry.
     */
    public static boolean containsValue(String[] stringArray, String value) {
        return Arrays.asList(stringArray).contains(value);
    }
    private void closeScreen() {
        finish();
    }
    /**
     * Card types "2", "3" and "4" are refused with a toast, and so is a card whose def_card_status
     * is already "1". Otherwise c_bindDefCard is sent with the card's seq_id, and the list is
     * refetched on success. Both card type and status are dereferenced, so they must be non-null
     * for that position.
     */
    private void setDefaultCard(int position) {
        if (bankCards.get(position).getCardType().equals("2")
                || bankCards.get(position).getCardType().equals("3")
                || bankCards.get(position).getCardType().equals("4")) {
            ToastUtils.showToast(this, "该类卡不能设置为默认提现卡");
        } else {
            // Only "1" counts as already default here. A card with status "2" still sends the
            // request.
            if (bankCards.get(position).getDefCardStatus().equals("1")) {
                ToastUtils.showToast(this, "该卡已经是默认提现卡");
            } else {
                // c_bindDefCard 绑定默认卡
                Map<String, String> sendData = new HashMap<String, String>();
                sendData.put("tradeId", "c_bindDefCard");
                sendData.put("seq_id", bankCards.get(position).getSeqId());
                DialogManager.getInstance().showMainDialog(this);
                HttpRequest.send(this, AppConfig.withdrawPageUrl, sendData, new HttpCallback() {
                    @Override
                    public void onSuccess(final StoreHolder response, String encrypt) {
                        DialogManager.getInstance().dismissMainDialog();
                        if ("true".equals(response.getRecord().getHeaderText("succeed"))) {
                            ToastUtils.showToast(WithdrawalBankManager.this,"设置成功");
                            refreshBankCards();
                            adapter.notifyDataSetInvalidated();
                        }
                        if ("false".equals(response.getRecord().getHeaderText("succeed"))) {
                            String errMsg = response.getRecord().getHeaderText("errMsg");
                            ToastUtils.showToast(WithdrawalBankManager.this, errMsg);
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        DialogManager.getInstance().dismissMainDialog();
                    }
                });
            }
        }
    }
    /**
     * Sends c_getBindCard with withdraw set to "0". A "true" succeed header hands the record's
     * item maps to loadBankCards, and "false" shows the server's errMsg. It runs from onResume and
     * after each successful delete or default change.
     */
    private void refreshBankCards() {
        // 获取绑定卡列表
        Map<String, String> sendData = new HashMap<String, String>();
        sendData.put("tradeId", "c_getBindCard");
        sendData.put("withdraw","0");
        DialogManager.getInstance().showMainDialog(this);
        HttpRequest.send(this, AppConfig.withdrawPageUrl, sendData, new HttpCallback() {
            @Override
            public void onSuccess(final StoreHolder response, String encrypt) {
                DialogManager.getInstance().dismissMainDialog();
                if ("true".equals(response.getRecord().getHeaderText("succeed"))) {
                    List<Map<String, String>> bankList = response.getRecord().getItems();
                    loadBankCards(bankList);
                }
                if ("false".equals(response.getRecord().getHeaderText("succeed"))) {
                    String errMsg = response.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(WithdrawalBankManager.this, errMsg);
                }
            }
            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
            }
        });
    }
    /**
     * The confirmation dialog hides its title and shows both buttons. Only Confirm calls
     * deleteBankCard, with the position captured when the dialog was opened. Cancel does nothing.
     */
    private void confirmDeleteBankCard(final int position){
        final BindBankAttentionDialog dialog = new BindBankAttentionDialog(this){
            @Override
            public boolean isTitleVisible() {
                return false;
            }
            @Override
            public boolean isCancelVisible() {
                return true;
            }
            @Override
            public boolean isConfirmVisible() {
                return true;
            }
            @Override
            public void onConfirm() {
                deleteBankCard(position);
            }
            @Override
            public void onCancel() {
            }
        };
        dialog.setContentText("是否确定删除");
        dialog.setConfirmText("确定");
        dialog.show();
    }
    /**
     * The back button finishes the screen. The header add button and the add-card row both open
     * RealNameComPwd. Any other id reaches the empty default case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_operate:
            // Falls through from head_operate, so both views share the same navigation.
            case R.id.add_credit_card_layout:
                Intent it = new Intent(this, RealNameComPwd.class);
                startActivity(it);
                break;
            default:
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_edit_bank);
        setTitle(this, R.string.withdrawal_bank_manager);
        setupViews();
    }
    /**
     * Refetching on every resume means returning from another screen, such as the add-card flow,
     * reloads the list.
     */
    @Override
    protected void onResume() {	super.onResume();
        refreshBankCards();
    }
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selecting) {
                        selectedCard = bankCards.get(position);
                        if (selectedCard != defaultCard) {
                            selectedCard.setSelected(true);
                            defaultCard.setSelected(false);
                            defaultCard = selectedCard;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            };
}
